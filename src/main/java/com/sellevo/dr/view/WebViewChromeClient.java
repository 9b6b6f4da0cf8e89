package com.sellevo.dr.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Moves the container's progress bar with the page's progress and hides it when the page is in.
 */
final class WebViewChromeClient extends WebChromeClient {
	private final WebViewContainer container;

	WebViewChromeClient(WebViewContainer container) {
		this.container = container;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		container.progressBar.setProgress(newProgress);
		container.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		super.onProgressChanged(view, newProgress);
	}
}
