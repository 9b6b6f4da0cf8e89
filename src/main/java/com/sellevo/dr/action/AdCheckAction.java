/*
 * Returns true only when a first argument exists and its String.valueOf text is not empty by
 * DRUtil.isEmpty; nothing else is done.
 */
package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

import com.sellevo.dr.util.DRUtil;

public final class AdCheckAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {
		boolean result = false;
		if(arrayList != null && arrayList.size() > 0){
			String url = String.valueOf(arrayList.get(0));
			if(!DRUtil.isEmpty(url)){
				result = true;
			}
		}
		return result;
	}
}
