package com.sellevo.dr.util;

import android.content.Context;

import com.sellevo.dr.sdk.DRInitListener;

/**
 * What AppConfig.init reports to: on success the event center and the services start.
 */
public final class InitTask implements DRInitListener {
	private final Context context;

	public InitTask(Context context) {
		this.context = context;
	}

	@Override
	public final void onInitFinished(boolean isSucceed) {
		if (isSucceed) {
			DRUtil.initEventCenter(context);
			DRUtil.startServices(context);
		}
	}
}
