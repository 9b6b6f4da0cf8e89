/*
 * Calls bridge.htmlView.loadUrl with the stored URL on whichever thread runs this Runnable.
 */
package com.sellevo.dr.view.assist;

final class UrlLoader implements Runnable
{
	UrlLoader(JSInterface bridge, String url)
	{
		this.bridge = bridge;
		this.url = url;
	}
	
	private JSInterface bridge;
	private String url;

	@Override
	public final void run()
	{
		bridge.htmlView.loadUrl(url);
	}
}
