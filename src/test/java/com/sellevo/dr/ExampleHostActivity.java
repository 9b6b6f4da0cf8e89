/*
 * Host activity used by the tests. onCreate makes a RelativeLayout the content view, sets up crash
 * handling and SDK init, then hands that container to ViewLoader with this activity as the
 * delegate. Every delegate callback appends one line to calls, so tests can poll calls or opened
 * to see what the SDK reported and in what order.
 */
package com.sellevo.dr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.crash.CrashHandler;
import com.sellevo.dr.sdk.DRSdkInterface;
import com.sellevo.dr.util.DRUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's part: a RelativeLayout container as its content view, crash reports and init,
 * then the template of tag 1 shown in the container. The delegate logs each call.
 */
public class ExampleHostActivity extends Activity implements DRSdkInterface {
	/**
	 * Entries follow callback order, so calls.get(0) is the first thing the SDK reported, which is
	 * what the tests assert on.
	 */
	public final List<String> calls = new ArrayList<String>();
	public View opened;
	public RelativeLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new RelativeLayout(this);
		setContentView(container);
		CrashHandler.getInstance().init(this);
		DRUtil.startInit(this);
		// Runs last, once container exists and is the content view, because the shown template is
		// added to this container.
		ViewLoader.show(1, container, this, this, 1);
	}

	private void log(String call) {
		calls.add(call);
		System.out.println("[example host] " + call);
	}

	@Override
	public void didViewOpen(View view) {
		opened = view;
		// A null view is logged as "didViewOpen null", the line the error-path tests look for when
		// a template could not be shown.
		log("didViewOpen " + (view == null ? "null" : view.getClass().getSimpleName()));
	}

	@Override
	public void didViewClose(View view) {
		log("didViewClose");
	}

	@Override
	public void didJumped(View view, String data) {
		log("didJumped " + data);
	}

	@Override
	public void didClicked(View view, String data) {
		log("didClicked " + data);
	}

	@Override
	public void didDataReceived(View view, int code) {
		log("didDataReceived " + code);
	}

	@Override
	public void didReported(View view, String data) {
		log("didReported " + data);
	}
}
