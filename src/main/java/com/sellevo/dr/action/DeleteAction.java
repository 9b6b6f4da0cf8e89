/*
 * Removes from the host's data models the entry named by the first argument; later arguments are
 * ignored.
 */
package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

public final class DeleteAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {

		if (arrayList.size() <= 0) {
			return false;
		}

		String key = arrayList.get(0).toString();

		if (key != null) {
			runner.host.getDataModels().remove(key);
		}

		return true;
	}
}
