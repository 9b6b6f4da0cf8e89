package com.sellevo.dr.model;

import java.io.Serializable;

/**
 * An app offered by an ad: where to download it and what to launch.
 */
public final class AdInfo implements Serializable {
	public String url;
	public String width;
	public String height;
	public String appName;
	public String packageName;
	public String downloadKey;

	public AdInfo(String url, String width, String height, String appName, String packageName, String downloadKey) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.appName = appName;
		this.packageName = packageName;
		this.downloadKey = downloadKey;
	}
}
