package com.sellevo.dr.util;

import android.content.Context;

import com.sellevo.dr.cache2.ConfigStore;

public final class DensityUtils {
	private static volatile DensityUtils instance = null;
	private final Context context;

	private DensityUtils(Context context) {
		this.context = context;
	}

	public static DensityUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (DensityUtils.class) {
				if (instance == null) {
					instance = new DensityUtils(context);
				}
			}
		}
		return instance;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Keeps what the page said about the app to launch in the app's preferences, under the apk name.
	 */
	public final void saveAppInfo(String apkName, int width, int height, String packageName, String activityName) {
		ConfigStore.getInstance().putPreference(context, apkName,
				width + "," + height + "," + packageName + "," + activityName);
	}
}
