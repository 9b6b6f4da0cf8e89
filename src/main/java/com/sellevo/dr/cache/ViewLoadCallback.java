/*
 * Holds the arguments of ViewLoader.show until AppConfig.load calls back, then builds a ViewLoader
 * from them and starts loading the view key it receives.
 */
package com.sellevo.dr.cache;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.sellevo.dr.listener.LoadCallback;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.sdk.DRSdkInterface;

final class ViewLoadCallback implements LoadCallback {
	private Context context;
	private int viewId;
	private RelativeLayout container;
	private DRSdkInterface sdkDelegate;
	private int sessionId;

	ViewLoadCallback(Context context, int viewId, RelativeLayout container, DRSdkInterface sdkDelegate, int sessionId) {
		this.context = context;
		this.viewId = viewId;
		this.container = container;
		this.sdkDelegate = sdkDelegate;
		this.sessionId = sessionId;
	}

	@Override
	public final void callback(String view) {
		final ViewLoader loader = new ViewLoader();
		// Sets the global density values before the loader is used.
		ViewLoader.initDensity(context);
		loader.setRequestId(viewId);
		loader.setContainer(container);
		loader.setSdkDelegate(this.sdkDelegate);
		loader.setContext(context);
		loader.setViewTag(sessionId);

		// No network, or an empty key, makes the delegate hear didViewOpen(null) at once; a false
		// startLoad is only logged.
		if(!DRUtil.isNetworkAvailable(context)){
			loader.getSdkDelegate().didViewOpen(null);
			Log.d("drsdk", "当前网络不可用");
			return;
		}
		if (!DRUtil.isEmpty(view)) {
			if (!loader.startLoad(view)) {
				Log.d("drsdk", " DREngine load view error ");
			}
		}else{
			loader.getSdkDelegate().didViewOpen(null);
		}
	}
}
