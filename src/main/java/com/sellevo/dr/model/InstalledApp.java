package com.sellevo.dr.model;

public final class InstalledApp {
	private final String packageName;

	public InstalledApp(String packageName) {
		this.packageName = packageName;
	}

	public final String getPackageName() {
		return packageName;
	}
}
