package com.sellevo.dr.sdk;

import android.view.View;

/**
 * What the host app hears from a shown view.
 */
public interface DRSdkInterface {
	/** The main view is in the container, or null when it could not be opened. */
	void didViewOpen(View view);

	void didViewClose(View view);

	void didJumped(View view, String data);

	void didClicked(View view, String data);

	/** 0 when a table got rows, -1 when it got none. */
	void didDataReceived(View view, int code);

	void didReported(View view, String data);
}
