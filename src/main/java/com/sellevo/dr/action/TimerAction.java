/*
 * Starts or stops a repeating timer kept in the host's timer map by id. With "true" first, it
 * reads a delay, a period and a script name, looks the script up in the view's data map, and
 * schedules a TimerTaskImpl that posts the script to handler each period. Any other first item
 * cancels the timer with that id.
 */
package com.sellevo.dr.action;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import com.sellevo.dr.view.DRBindableView;

public final class TimerAction extends Action {

	WeakHandler handler = new WeakHandler(this);

	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner,
			Map map) {
		// parseBoolean accepts only "true", ignoring case, so text such as "yes" stops the timer.
		boolean isStartTimer = Boolean.parseBoolean(arrayList.get(0).toString());
		String timerId = arrayList.get(1).toString();
		if(!isStartTimer){
			Timer timer = (Timer) runner.host.getTimers().get(timerId);
			if(timer != null){
				timer.cancel();
			}
			return true;
		}
		int delay = Integer.valueOf(arrayList.get(2).toString());
		int period = Integer.valueOf(arrayList.get(3).toString());
		String scriptName = arrayList.get(4).toString();
		ActionRunner script = (ActionRunner) ((DRBindableView) runner.view)
				.getDataMap().get(scriptName);
		if (script == null) {
			return false;
		}
		// 开启一个定时器
		Timer timer = new Timer();
		// A timer started again under its id replaces the one running, which stops.
		Timer running = (Timer) runner.host.getTimers().put(timerId, timer);
		if (running != null) {
			running.cancel();
		}
		timer.schedule(new TimerTaskImpl(this, script), delay, period);
		return true;
	}
}
