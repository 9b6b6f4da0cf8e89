/*
 * Renders the first argument as a package name, asks DRUtil whether that app is installed, and
 * restarts the script stored in the view's data map under "pstrue" or "psfalse".
 */
package com.sellevo.dr.action;

import android.content.Context;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.DRBindableView;

import java.util.ArrayList;
import java.util.Map;

public final class CheckPermissionAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {

		if (arrayList != null && arrayList.size() > 0) {
			String packageName = runner.host.render((String) arrayList.get(0), runner.view);
			if(DRUtil.isEmpty(packageName)){
				return false;
			}
			
			Context context = ((ViewLoader) runner.host).getContext();
			boolean appInstalled = DRUtil.isAppInstalled(context, packageName);
			
			Map datas = ((DRBindableView) runner.view).getDataMap();
			ActionRunner handler ;
			// restart runs the chosen script from its first statement before this method returns;
			// a missing script is skipped, and true is still returned.
			if(appInstalled){
				handler = ((ActionRunner)datas.get("pstrue"));
				if(handler != null){
					handler.restart();
				}
			}else{
				handler = ((ActionRunner)datas.get("psfalse"));
				if(handler != null){
					handler.restart();
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
