package com.sellevo.dr.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * A few facts about the device, by key.
 */
public final class DeviceInfo {
	private static final String[] KEYS = {"model", "brand", "os", "screen", "network", "uid"};

	public static String get(String key, Context context) {
		if ("model".equals(key)) {
			return Build.MODEL;
		} else if ("brand".equals(key)) {
			return Build.BRAND;
		} else if ("os".equals(key)) {
			return Build.VERSION.RELEASE;
		} else if ("screen".equals(key)) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels + "x" + dm.heightPixels;
		} else if ("network".equals(key)) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase();
		} else if ("uid".equals(key)) {
			return AppConfig.getUniqueId();
		}
		return "";
	}

	/**
	 * Every fact as "key=value", joined with "&".
	 */
	public static String getAll(Context context) {
		StringBuilder builder = new StringBuilder();
		for (String key : KEYS) {
			builder.append(builder.length() == 0 ? "" : "&").append(key).append('=').append(get(key, context));
		}
		return builder.toString();
	}
}
