package com.sellevo.dr.action;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.pkg.PackageHelper;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * ["download", url, desp?, appId?]
 */
public final class DownloadAction extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionRunner runner, Map params) {
		if (args == null || args.size() <= 0) {
			return false;
		}
		String url = runner.host.render(String.valueOf(args.get(0)), runner.view);
		if (DRUtil.isEmpty(url)) {
			return false;
		}
		String desp = args.size() > 1 ? runner.host.render(String.valueOf(args.get(1)), runner.view) : "应用下载";
		String appId = args.size() > 2 ? runner.host.render(String.valueOf(args.get(2)), runner.view) : null;
		PackageHelper.getInstance(((ViewLoader) runner.host).getContext()).download(desp, url, appId);
		return true;
	}
}
