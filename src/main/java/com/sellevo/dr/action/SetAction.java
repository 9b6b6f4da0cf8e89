/*
 * Renders the second argument through the host and stores the text in the data models under the
 * first argument; a null rendering leaves any old value, and fewer than two items return false.
 */
package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

public final class SetAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {

		if (arrayList.size() < 2) {
			return false;
		}

		String dataKey = arrayList.get(0).toString();

		Object valueObj = arrayList.get(1);

		String dataValue = valueObj.toString();
		
		String renderValue = runner.host.render(dataValue,
				runner.view);

		if (renderValue != null) {
			runner.host.getDataModels().put(dataKey, renderValue);
		}

		return true;
	}
}
