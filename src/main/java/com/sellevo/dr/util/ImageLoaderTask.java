package com.sellevo.dr.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellevo.dr.cache2.ImageLoader;

/**
 * Registered for connectivity changes: when the network is gone, every request is cancelled.
 */
public final class ImageLoaderTask extends BroadcastReceiver {
	private final ImageLoader imageLoader;

	public ImageLoaderTask(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!DRUtil.isNetworkAvailable(context)) {
			imageLoader.cancelAll();
		}
	}
}
