/*
 * Restarts the ActionRunner carried in a message whose what is 1, holding its TimerAction only
 * weakly; once that action has been collected, every message is ignored.
 */
package com.sellevo.dr.action;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakHandler extends Handler {
	/**
	 * 弱引用
	 */
	private final WeakReference ownerRef;
	/**
	 * 构造一个弱引用的Handler对象
	 */
	public WeakHandler(TimerAction action) {
		this.ownerRef = new WeakReference(action);

	}

	@Override
	public final synchronized void handleMessage(Message msg) {
		super.handleMessage(msg);
		TimerAction action = (TimerAction) ownerRef.get();
		if (action == null || msg == null) {
			return;
		}
		switch (msg.what) {

		case 1:
			final ActionRunner runner = (ActionRunner) msg.obj;
			if (runner != null) {
				runner.restart();
			}
			break;
		}
	}
}
