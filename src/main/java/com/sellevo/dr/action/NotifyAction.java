/*
 * Forwards a named event from the script to the host's SDK delegate. "jump", "click" and "report"
 * pass the data text along with the main view, "noitem" and "hasitem" report -1 and 0, and "exit"
 * releases the host and closes its view. With no delegate or an unknown name, nothing happens, but
 * true is still returned.
 */
package com.sellevo.dr.action;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.sdk.DRSdkInterface;

import java.util.ArrayList;
import java.util.Map;

public final class NotifyAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {

		if (arrayList != null && arrayList.size() > 0) {
			String action = (String) arrayList.get(0);
			String data = null;
			// Data is read only when there are exactly two items, and it is rendered; a null or
			// empty rendering keeps the raw text.
			if (arrayList.size() == 2) {
				data = String.valueOf(arrayList.get(1));
			}
			if(data != null ){
				String rdata = runner.host.render(String.valueOf(data), runner.view);
				if(rdata != null && !rdata.equals("")){
					data = rdata;
				}
			}
			DRSdkInterface sdkDelegate = runner.host.getSdkDelegate();
			if (sdkDelegate != null) {
				if ("jump".equals(action)) {
					sdkDelegate.didJumped(((ViewLoader) runner.host).getMainView(), data);
				} else if ("click".equals(action)) {
					sdkDelegate.didClicked(((ViewLoader) runner.host).getMainView(), data);
				} else if ("noitem".equals(action)) {
					sdkDelegate.didDataReceived(((ViewLoader) runner.host).getMainView(), -1);
				} else if ("hasitem".equals(action)) {
					sdkDelegate.didDataReceived(((ViewLoader) runner.host).getMainView(), 0);
				} else if ("report".equals(action)) {
					sdkDelegate.didReported(((ViewLoader) runner.host).getMainView(), data);
				} else if("exit".equals(action)){
					// Released first, as closing "main" with a view statement does: timers stop.
					runner.host.release();
					((ViewLoader) runner.host).closeView();
				}
			}

			return true;
		} else {
			return false;
		}
	}
}
