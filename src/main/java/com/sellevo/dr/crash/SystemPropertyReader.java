package com.sellevo.dr.crash;

import java.lang.reflect.Method;

final class SystemPropertyReader {

	/**
	 * The Android system property, or the default when it is unset or cannot be read.
	 */
	static String get(String key, String defaultValue) {
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
