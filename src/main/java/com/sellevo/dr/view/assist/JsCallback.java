/*
 * Sends load results back to JavaScript. Each outcome calls bridge.callJs with the stored object
 * and callback names, passing the loaded value's text on success and the string "false" on error.
 */
package com.sellevo.dr.view.assist;

import com.sellevo.dr.net.DRBindingTarget;

public final class JsCallback implements DRBindingTarget
{
	JSInterface bridge;
	String objectName;
	String callbackName;
	
	public JsCallback()
	{
		
	}
	
	private static void logFontType(FontStyle fontType) {
		switch (fontType) {
			case DRFontNormal :
				System.out.print("aaaaa");
		}
	}
	
	JsCallback(JSInterface bridge, String objectName, String callbackName)
	{
		this.bridge = bridge;
		this.objectName = objectName;
		this.callbackName = callbackName;
	}

	@Override
	public final void onLoaded(String name, Object value) {
		// The name argument is ignored, and value must be non-null because toString is called on
		// it.
		bridge.callJs(objectName, callbackName, value.toString());
	}

	@Override
	public final void onLoadError(Throwable value) {
		bridge.callJs(objectName, callbackName, "false");
	}
}
