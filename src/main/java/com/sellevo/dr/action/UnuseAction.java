package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

/**
 * A switched-off statement.
 */
public final class UnuseAction extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionRunner runner, Map params) {
		return true;
	}
}
