package com.sellevo.dr.util;

import com.sellevo.dr.sdk.DRInitListener;

final class InitNotifyTask implements Runnable {
	private final DRInitListener listener;
	private final boolean isSucceed;

	InitNotifyTask(DRInitListener listener, boolean isSucceed) {
		this.listener = listener;
		this.isSucceed = isSucceed;
	}

	@Override
	public final void run() {
		if (listener != null) {
			listener.onInitFinished(isSucceed);
		}
	}
}
