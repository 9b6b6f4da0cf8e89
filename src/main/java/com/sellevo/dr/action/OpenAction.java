/*
 * Opens a target from a script: an http or https URL goes to PackageHelper for download under a
 * description and an optional app id, and any other text goes to DRUtil.launchApp. The URL,
 * description and app id are all rendered by the host, and the description defaults to "应用下载".
 */
package com.sellevo.dr.action;

import android.content.Context;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.pkg.PackageHelper;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

public final class OpenAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {

		if (arrayList == null || arrayList.size() <= 0) {
			return false;
		}
		String url = (String) arrayList.get(0);
		if(DRUtil.isEmpty(url)){
			return false;
		}
		String desp = "应用下载";
		if (arrayList.size() != 1) {
			desp = arrayList.get(1).toString();
			desp = runner.host.render(desp,runner.view);
		}
		url = runner.host.render(url,runner.view);

		String appId = null;
		if(arrayList.size() > 2){
			if(arrayList.get(2)!=null){
				appId =arrayList.get(2).toString();
				appId = runner.host.render(appId,runner.view);
			}
		}
		// Checked again because rendering can turn a non-empty template into empty text.
		if(DRUtil.isEmpty(url)){
			return false;
		}
		Context context = ((ViewLoader) runner.host).getContext();
		
		if (url.startsWith("http://") 
			|| url.startsWith("https://")) {
			PackageHelper applicationDownloadHelper = PackageHelper.getInstance(context);
			applicationDownloadHelper.download(desp, url, appId);
		} else {
			DRUtil.launchApp(context, url);
		}

		return true;
	}
}
