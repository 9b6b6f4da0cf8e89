/*
 * Error-path tests. Each one breaks a single thing that showing template 1 needs: the served file,
 * DR_SERVER, or the active network. assertOpensNothing then checks the first callback, that the
 * container is empty and that no dialog is left showing.
 */
package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Each way a template can't be shown ends in didViewOpen(null), with the loading dialog gone.
 */
public class ShowErrorPathsTest extends ServerTestBase {

	/**
	 * Checks the dialog only if one was ever created, so a failure that happens before any dialog
	 * still passes.
	 */
	private ExampleHostActivity assertOpensNothing() throws Exception {
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		waitFor(() -> !host.calls.isEmpty());
		assertEquals("didViewOpen null", host.calls.get(0));
		assertEquals(0, host.container.getChildCount());
		if (ShadowDialog.getLatestDialog() != null) {
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		return host;
	}

	@Test
	public void serverAnswers404ThenTheTemplateIsBack() throws Exception {
		// With the file gone, the server answers 404.
		new File(root, "view/1.json").delete();
		assertOpensNothing();
		// the failed request is not left pending: showing again asks the server again
		copyResource("view/1.json");
		// A fresh activity shows the same tag again; its success shows the earlier failure was not
		// kept.
		ExampleHostActivity again = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		waitFor(() -> !again.calls.isEmpty());
		assertEquals("didViewOpen DRLayoutView", again.calls.get(0));
	}

	@Test
	public void noServerIsSet() throws Exception {
		setMetaData("app1", "key1", null);
		assertOpensNothing();
	}

	@Test
	public void noNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device counts as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertOpensNothing();
	}
}
