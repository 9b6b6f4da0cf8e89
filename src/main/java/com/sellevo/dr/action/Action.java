package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;

/**
 * One statement of an event script.
 */
public abstract class Action {
	/**
	 * @return false when the arguments don't fit the statement
	 */
	public abstract boolean execute(ArrayList args, ActionRunner runner, Map params);
}
