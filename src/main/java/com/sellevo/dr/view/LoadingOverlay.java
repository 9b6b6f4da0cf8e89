/*
 * Shows and hides a centred loading indicator (a spinner beside a text message) inside a
 * RelativeLayout. A fixed view id ties the two methods together: showLoading adds the indicator
 * only when no view with that id exists, so repeated calls leave a single copy, and hideLoading
 * looks the same id up again to remove it. Both methods are static and hold no state beyond the
 * id.
 */
package com.sellevo.dr.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * <p>
 * 一个overlay的DRLoadings显示当请求数据数据。     
 * <p>
 */
public final class LoadingOverlay {

	// 加载提示视图的 id
	private static int LOADING_ID = 4996;

	private static void showLoading(RelativeLayout overlappable) {
		// The id lookup makes the call idempotent: a second showLoading while the indicator is
		// present adds nothing.
		if (overlappable.findViewById(LOADING_ID) == null) {
			LinearLayout loading = new LinearLayout(overlappable.getContext());
			loading.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			loading.setLayoutParams(l);
			// The id is what hideLoading later searches for, so it must be set before the view is
			// added.
			loading.setId(LOADING_ID);

			ProgressBar spinner = new ProgressBar(overlappable.getContext(),
					null, android.R.attr.progressBarStyle);
			LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			spinner.setLayoutParams(spinnerParams);

			TextView message = new TextView(overlappable.getContext());
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			message.setText("数据加载中，请稍后...");
			LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Converts 10dp to pixels with the screen density, for example 10 × 2.0 = 20 px on a
			// density-2 screen.
			messageParams.leftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, overlappable.getContext()
							.getResources().getDisplayMetrics());
			messageParams.gravity = Gravity.CENTER_VERTICAL;
			message.setLayoutParams(messageParams);

			loading.addView(spinner);
			loading.addView(message);
			overlappable.addView(loading);
		}
	}

	private static void hideLoading(RelativeLayout overlappable) {
		View e = overlappable.findViewById(LOADING_ID);
		if (e != null) {
			// findViewById searches all descendants, so the match may sit in a nested group; it is
			// removed from its actual parent rather than from overlappable.
			if (e.getParent() != null && e.getParent() instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) e.getParent();
				g.removeView(e);
			}
		}
	}
}
