package com.sellevo.dr.pkg;

import android.content.Context;

import com.sellevo.dr.model.InstalledApp;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.List;

public final class AppInstaller {

	/**
	 * The installed apps that are not system apps.
	 */
	public static List<InstalledApp> getInstalledApps(Context context) {
		List<InstalledApp> apps = new ArrayList<InstalledApp>();
		for (Object name : DRUtil.getInstalledPackageNames(context)) {
			apps.add(new InstalledApp((String) name));
		}
		return apps;
	}
}
