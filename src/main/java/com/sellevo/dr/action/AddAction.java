/*
 * Increments each data-model entry named by the arguments: the stored value is parsed as an int
 * and written back as a string, so "7" becomes "8"; names with no value are skipped.
 */
package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

public final class AddAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {

		if (arrayList.size() <= 0) {
			return false;
		}

		for (Object keyObj : arrayList) {
			String key = keyObj.toString();
			Object value = runner.host.getDataModels().get(key);
			if (value != null) {
				int number = Integer.parseInt(value.toString());
				number++;
				runner.host.getDataModels().put(key, number + "");
			}

		}

		return true;
	}
}
