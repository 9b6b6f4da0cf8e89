package com.sellevo.dr.net;

/**
 * Receives the result of a load: the data (a String or a Bitmap) or the error.
 */
public interface DRBindingTarget {
	void onLoaded(String url, Object data);

	void onLoadError(Throwable error);
}
