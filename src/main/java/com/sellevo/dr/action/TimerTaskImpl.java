/*
 * On each Timer tick, wraps the script runner in a message whose what is 1 and sends it to the
 * action's handler instead of running the script on the timer thread.
 */
package com.sellevo.dr.action;

import android.os.Message;

import java.util.TimerTask;

final class TimerTaskImpl extends TimerTask {
	private ActionRunner runner;
	private TimerAction action;

	TimerTaskImpl(TimerAction action, ActionRunner runner) {
		super();
		this.action = action;
		this.runner = runner;
	}

	@Override
	public final void run() {
		Message m = action.handler.obtainMessage(1, this.runner);
		action.handler.sendMessage(m);
	}
}
