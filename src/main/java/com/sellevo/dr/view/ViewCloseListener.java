/*
 * Callback interface with a single no-argument method, viewClosed.
 */
package com.sellevo.dr.view;

public interface ViewCloseListener {
	void viewClosed();
}
