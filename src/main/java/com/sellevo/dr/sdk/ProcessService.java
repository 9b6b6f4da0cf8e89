package com.sellevo.dr.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.model.AdInfo;

/**
 * Reports an app launched from an ad to the server's open_app, then stops.
 */
public final class ProcessService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AdInfo adInfo = intent == null ? null : (AdInfo) intent.getSerializableExtra("adInfo");
		if (adInfo != null) {
			String params = AppConfig.getCommonParams(this).substring(1) + "&package=" + adInfo.packageName;
			ImageLoader.getInstance().loadWithParams(AppConfig.getServer() + "open_app", params, false, null);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
