/*
 * Shows a short toast whose text is the single argument, rendered by the host against the runner's
 * view.
 */
package com.sellevo.dr.action;

import android.content.Context;
import android.widget.Toast;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

public final class ToastAction extends Action{
	@Override
	public final boolean execute(final ArrayList args, final ActionRunner runner, final Map data) {
		if (args == null || args.size() <= 0) {
			return false;
		}

		final Context context = ((ViewLoader) runner.host).getContext();
		String text = "";
		// With two or more arguments the text stays empty, so no toast appears, yet execute still
		// returns true.
		if (args.size() == 1) {
			text = runner.host.render(args.get(0).toString(), runner.view);
		}

		if (!DRUtil.isEmpty(text)) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
