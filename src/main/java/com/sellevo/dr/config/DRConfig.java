package com.sellevo.dr.config;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sellevo.dr.model.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's process-wide state.
 */
public final class DRConfig {
	/** The working density: template lengths are multiplied by it. */
	public static float scale = 1f;
	public static float baseDensity = 1f;
	public static float screenWidth = 0;
	public static float screenHeight = 0;
	public static String xyAxis = "";
	/** The main views that are open, in the order they were attached. */
	public static List<View> openViews = new ArrayList<View>();
	/** Files in the times folder older than this (ms) are deleted. */
	public static long CACHE_EXPIRE_TIME = 7 * 24 * 60 * 60 * 1000L;
	/** How long (ms) a fetched image stays fresh; a template's "imagetime" sets it. */
	public static long imageExpireTime = 24 * 60 * 60 * 1000L;
	public static int reportTime = 0;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	/** Comma-separated meta-data keys that getMetaDataString reads from other apps. */
	public static String metaDataKeys = null;
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The app that the page's "open" had to download, launched once it is installed. */
	public static AdInfo pendingLaunch = null;
}
