package com.sellevo.dr.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.model.AdInfo;
import com.sellevo.dr.util.DRUtil;

/**
 * While it runs, launches the app that the page's "open" had to download once it is installed.
 */
public final class DRService extends Service {
	private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AdInfo pending = DRConfig.pendingLaunch;
			String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
			if (pending != null && pending.packageName.equals(packageName)) {
				DRConfig.pendingLaunch = null;
				DRUtil.launchAppWithAd(DRService.this, pending);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(installReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(installReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
