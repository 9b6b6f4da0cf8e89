package com.sellevo.dr.sdk;

import android.content.Context;
import android.view.View;

import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.DRBindableView;

import java.util.ArrayList;

public final class DRSdk {

	/**
	 * Takes the screen size from the context and lays out every open view again, which runs their
	 * "vscreen" or "hscreen" scripts.
	 */
	public static void layoutScreen(Context context) {
		DRRect screen = DRUtil.getScreenRect(context);
		DRConfig.screenWidth = screen.width;
		DRConfig.screenHeight = screen.height;
		for (View view : new ArrayList<View>(DRConfig.openViews)) {
			((DRBindableView) view).applyLayout();
		}
	}
}
