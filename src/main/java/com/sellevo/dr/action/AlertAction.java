/*
 * Shows a light-themed dialog with one confirm button whose listener does nothing, so pressing it
 * only dismisses the dialog; the host must be a ViewLoader to supply the context.
 */
package com.sellevo.dr.action;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.sellevo.dr.cache.ViewLoader;

import java.util.ArrayList;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class AlertAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner,
			Map map) {
	
		if (arrayList == null || arrayList.size() <= 0) {
			return false;
		}

		Context context = ((ViewLoader) runner.host).getContext();
		String title = "温馨提示";
		String message = "";
		// One item is the message under the default title; two items are title then message; three
		// or more leave the message empty under the default title.
		if (arrayList.size() == 1) {
			message = arrayList.get(0).toString();
		} else if (arrayList.size() == 2) {
			title = arrayList.get(0).toString();
			message = arrayList.get(1).toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new AlertOkListener());
		AlertDialog dialog = builder.create();
		dialog.show();

		return true;
	}
}
