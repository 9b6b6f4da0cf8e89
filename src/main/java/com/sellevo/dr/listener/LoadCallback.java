package com.sellevo.dr.listener;

public interface LoadCallback {
	/**
	 * @param view the address of the template to load, "" when there is none
	 */
	void callback(String view);
}
