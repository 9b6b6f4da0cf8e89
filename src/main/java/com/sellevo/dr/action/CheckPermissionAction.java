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
			if(DRUtil.isEmpty2(packageName)){
				return false;
			}
			
			Context context = ((ViewLoader) runner.host).getContext();
			boolean appInstalled = DRUtil.isAppInstalled(context, packageName);
			
			Map datas = ((DRBindableView) runner.view).getDataMap();
			ActionRunner runner0 ;
			if(appInstalled){
				runner0 = ((ActionRunner)datas.get("pstrue"));
				if(runner0 != null){
					runner0.restart();
				}
			}else{
				runner0 = ((ActionRunner)datas.get("psfalse"));
				if(runner0 != null){
					runner0.restart();
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
