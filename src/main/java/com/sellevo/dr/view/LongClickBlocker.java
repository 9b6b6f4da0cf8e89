/*
 * Consumes every long press, so no default long-press handling runs.
 */
package com.sellevo.dr.view;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener {
    private WebViewContainer webView;

	@Override
	public final boolean onLongClick(View v)
	{
	    return true;
	}
}
