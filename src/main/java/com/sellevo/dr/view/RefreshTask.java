/*
 * Wraps the ActionRunner that a pull-to-refresh release runs: PullRefreshListView builds one from
 * the "update" entry of its data map, and execute restarts that runner. execute depends on the
 * runner passed to the package-private constructor. The class also holds static loading-indicator
 * helpers that match LoadingOverlay's and use the same view id, so either class's hide call finds
 * an indicator shown by the other.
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

import com.sellevo.dr.action.ActionRunner;

/**
 * <p>
 * 刷新数据回调     
 * <p>
 */
public class RefreshTask {
	private PullRefreshListView listView;
	/**
	 * Package-private; set only by the one-argument constructor.
	 */
	ActionRunner callback;
	
	/**
	 * Restarts the action from the start on each call, one call per release that reaches the
	 * refreshing state.
	 */
	public void execute() {
		this.callback.restart();
	}

	RefreshTask(ActionRunner runner) {
		this.callback = runner;
	}

	/**
	 * Leaves callback unset.
	 */
	public RefreshTask() {
		
	}
	// 加载提示视图的 id
	private static int LOADING_ID = 4996;

	private static void showLoading(RelativeLayout overlappable) {
		// The id check keeps repeated calls from stacking a second indicator.
		if (overlappable.findViewById(LOADING_ID) == null) {
			LinearLayout loading = new LinearLayout(overlappable.getContext());
			loading.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			l.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			loading.setLayoutParams(l);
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
			// 10dp converted with the screen density, for example 30 px at density 3.0.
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
			// Removes the match from its actual parent, which may be nested below overlappable.
			if (e.getParent() != null && e.getParent() instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) e.getParent();
				g.removeView(e);
			}
		}
	}
}
