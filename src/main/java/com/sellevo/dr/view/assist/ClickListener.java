package com.sellevo.dr.view.assist;

import android.view.View;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.view.DRBindableView;

import java.util.Map;

/*
 * Touch (click) event listener.
 */
final class ClickListener implements View.OnClickListener {

    private ViewClickBinder obj;

    /**
     * Click (release) touch event handler.
     * @param view Clicked view.
     */
    public final void onClick(View view) {
        try {
            Map datamap = ((DRBindableView) view).getDataMap();
            if (datamap != null) {
                ActionRunner clickRunner = (ActionRunner) datamap.get("click");
                if (clickRunner != null) {
                    // trigger the click action
                    clickRunner.restart();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
