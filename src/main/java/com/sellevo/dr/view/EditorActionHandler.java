/*
 * Handles the keyboard's editor action on an EditTextView. It hides the soft keyboard, binds the
 * current text to the view, records it in the renderer's data models under "edit", and restarts
 * the "edit" action from the view's data map.
 */
package com.sellevo.dr.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.ViewLoader;

final class EditorActionHandler implements TextView.OnEditorActionListener
{
    private EditTextView editView;
	@Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
        // 隐藏键盘
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        editView=(EditTextView)v;
        editView.setValue(v.getText().toString());
        ((ViewLoader) editView.getRenderer()).getDataModels().put("edit", v.getText().toString());
        if (editView.getDataMap() != null)
        {
            ActionRunner activeAction = (ActionRunner) editView.getDataMap().get("edit");
            if (activeAction != null)
                activeAction.restart();
            // Returns true, consuming the action, only when the view has a data map; false lets
            // the default editor handling run.
            return true;
        }
        else
            return false;
    }

}
