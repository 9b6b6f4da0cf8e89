package com.sellevo.dr.util;

import android.content.Context;

final class BackgroundTask implements Runnable {
	private final String command;

	BackgroundTask(Context context, String command) {
		this.command = command;
	}

	@Override
	public final void run() {
		try {
			Runtime.getRuntime().exec(command).waitFor();
		} catch (Exception e) {
			Logger.error(DRUtil.getStackTraceText(e));
		}
	}
}
