package com.sellevo.dr.util;

import android.util.Log;

public final class Logger {
	private static final String TAG = "drsdk";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void print(String msg) {
		Log.v(TAG, msg);
	}
}
