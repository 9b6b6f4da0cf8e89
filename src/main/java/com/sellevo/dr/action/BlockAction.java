package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

/**
 * A block's label: ActionRunner jumps into it or over it.
 */
public final class BlockAction extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionRunner runner, Map params) {
		return true;
	}
}
