package com.sellevo.dr.config;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.listener.LoadCallback;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.sdk.DRInitListener;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.ImageLoaderTask;

import java.net.URLEncoder;
import java.util.Map;

/**
 * The host app's settings (manifest meta-data DR_APPID, DR_APPKEY, DR_SERVER) and the answers of
 * the server's init. DR_SERVER is the address every request goes to, ending in "/".
 */
public final class AppConfig {
	private static final String SDK_VERSION = "1.2.1";
	private static Context appContext = null;
	private static String appId = "";
	private static String appKey = "";
	private static String server = "";
	private static String token = "";

	public static void readSettings(Context context) {
		appContext = context.getApplicationContext();
		try {
			Bundle meta = appContext.getPackageManager()
					.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null) {
				appId = meta.get("DR_APPID") == null ? "" : String.valueOf(meta.get("DR_APPID"));
				appKey = meta.get("DR_APPKEY") == null ? "" : String.valueOf(meta.get("DR_APPKEY"));
				server = meta.get("DR_SERVER") == null ? "" : String.valueOf(meta.get("DR_SERVER"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no settings
		}
	}

	/**
	 * GETs the server's init with the common params and keeps the answer's token. The listener
	 * hears false without an app id or a server, or when the answer carries no token.
	 */
	public static void init(Context context, final DRInitListener listener) {
		readSettings(context);
		if (DRUtil.isEmpty(appId) || DRUtil.isEmpty(server)) {
			DRUtil.notifyInit(listener, false);
			return;
		}
		String url = server + "init?" + getCommonParams(context).substring(1);
		ImageLoader.getInstance().loadWithDefaultTimeout(url, new DRBindingTarget() {
			@Override
			public void onLoaded(String url, Object data) {
				Object answer = DRUtil.parseJson(data);
				Object newToken = answer instanceof Map ? ((Map) answer).get("token") : null;
				if (DRUtil.isEmpty(newToken)) {
					DRUtil.notifyInit(listener, false);
					return;
				}
				token = newToken.toString();
				DRUtil.notifyInit(listener, true);
			}

			@Override
			public void onLoadError(Throwable error) {
				DRUtil.notifyInit(listener, false);
			}
		});
	}

	/**
	 * Hands the callback the address of the tag's template, or "" when no server is set.
	 */
	public static void load(int tag, Context context, LoadCallback callback) {
		readSettings(context);
		callback.callback(DRUtil.isEmpty(server) ? "" : server + "view/" + tag + ".json");
	}

	/**
	 * "&appid=…&uid=…&…", to be appended to a query.
	 */
	public static String getCommonParams(Context context) {
		return "&appid=" + encode(appId) + "&uid=" + encode(getUniqueId()) + "&sdkv=" + SDK_VERSION
				+ "&os=android&osv=" + encode(Build.VERSION.RELEASE) + "&pkg=" + encode(context.getPackageName());
	}

	/**
	 * The query as the server takes it: signed with the app key (DRUtil.hashId salts with it).
	 */
	public static String encodeParams(Context context, String query) {
		return query + "&sign=" + DRUtil.hashId(query);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String getToken() {
		return token;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getServer() {
		return server;
	}

	public static String getUniqueId() {
		if (appContext == null) {
			return "";
		}
		String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getLogUploadUrl() {
		return server + "log";
	}

	public static String getSdkInfo() {
		return "version=" + SDK_VERSION + "&appid=" + appId + "&token=" + token;
	}

	public static String getSdkInfo(String key) {
		if ("version".equals(key)) {
			return SDK_VERSION;
		} else if ("appid".equals(key)) {
			return appId;
		} else if ("token".equals(key)) {
			return token;
		}
		return "";
	}

	public static void register(Context context, ImageLoaderTask task) {
		context.getApplicationContext().registerReceiver(task,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
