package com.sellevo.dr.net;

public interface ResponseListener {
	void onResponse(DRBindingTarget target, String url, Object response, int code);
}
