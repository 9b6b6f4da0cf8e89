package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

/**
 * The end of a block: ActionRunner goes on after it.
 */
public final class BreakAction extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionRunner runner, Map params) {
		return true;
	}
}
