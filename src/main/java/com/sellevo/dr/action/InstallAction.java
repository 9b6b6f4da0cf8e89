package com.sellevo.dr.action;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.pkg.PackageHelper;
import com.sellevo.dr.util.DRUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * ["install", file]
 */
public final class InstallAction extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionRunner runner, Map params) {
		if (args == null || args.size() <= 0) {
			return false;
		}
		String path = runner.host.render(String.valueOf(args.get(0)), runner.view);
		if (DRUtil.isEmpty(path)) {
			return false;
		}
		PackageHelper.getInstance(((ViewLoader) runner.host).getContext()).install(new File(path));
		return true;
	}
}
