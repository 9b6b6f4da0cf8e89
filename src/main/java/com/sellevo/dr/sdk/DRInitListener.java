package com.sellevo.dr.sdk;

public interface DRInitListener {
	void onInitFinished(boolean isSucceed);
}
