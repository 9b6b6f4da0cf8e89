package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.model.AdInfo;
import com.sellevo.dr.util.FileNameUtil;
import com.sellevo.dr.sdk.ProcessService;
import com.sellevo.dr.view.DRLayoutView;
import com.sellevo.dr.view.WebViewContainer;
import com.sellevo.dr.view.assist.JSInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The html widget: its page, its progress bar and the page's bridge "drsdk".
 */
public class WebWidgetTest extends ServerTestBase {
	private ExampleHostActivity host;
	private WebViewContainer web;
	private JSInterface bridge;

	@Before
	public void showPage() throws Exception {
		// The main view fills the screen and holds one html child, whose content is page.html on
		// the test server.
		serve("view/1.json", "[{\"type\": \"view\", \"name\": \"main\", \"frame\": [\"0\", \"0\", \"100%\", \"100%\"],"
				+ " \"view\": [{\"type\": \"html\", \"name\": \"web\", \"frame\": [\"0\", \"0\", \"100%\", \"100%\"],"
				+ " \"content\": \"{server}page.html\"}]}]");
		host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		// The activity builds the view asynchronously, so this waits until the host has received
		// its first callback.
		waitFor(() -> !host.calls.isEmpty());
		web = (WebViewContainer) ((DRLayoutView) host.opened).getChildAt(0);
		// This is the object the page reaches under the name "drsdk", so the tests can call exec
		// as the page would.
		bridge = (JSInterface) shadowOf(web).getJavascriptInterface("drsdk");
	}

	/** Runs the page's command and returns the script the page was answered with. */
	private String exec(String command) throws Exception {
		ShadowWebView page = shadowOf(web);
		// This gives a marker URL to wait on. Without it, the wait would pass at once on the
		// previous answer when two commands give the same reply.
		web.loadUrl("about:blank");
		bridge.exec("drsdk://" + command);
		waitFor(() -> !"about:blank".equals(page.getLastLoadedUrl()));
		return page.getLastLoadedUrl();
	}

	private String encoded(String path) throws Exception {
		// The address travels as one path segment of the command, so its slashes and colon must be
		// percent-encoded.
		return URLEncoder.encode(address + path, "UTF-8");
	}

	@Test
	public void loadsItsValueAndTheProgressBarFollowsThePage() throws Exception {
		assertEquals(address + "page.html", shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = (ProgressBar) web.getChildAt(0);
		// At 40 the bar shows the value and stays visible; at 100 it is hidden.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		// a null value clears the binding
		web.setValue(null);
		// The page that was already loaded stays in place.
		assertEquals(address + "page.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void requestAnswersThePageWithTheTextOrFalse() throws Exception {
		serve("answer.txt", "it's here");
		// The answer is quoted in single quotes, so the apostrophe in the served text comes back
		// escaped as \'.
		assertEquals("javascript:cb('done','it\\'s here')", exec("request/cb/done/" + encoded("answer.txt") + "/false"));
		// A missing file is answered with the text 'false'.
		assertEquals("javascript:cb('done','false')", exec("request/cb/done/" + encoded("missing.txt") + "/true"));
	}

	@Test
	public void requestIsSignedOnlyForTheSdksOwnServer() throws Exception {
		List<String> asked = new ArrayList<String>();
		HttpServer own = recorder(asked);
		HttpServer other = recorder(asked);
		try {
			String ownAddress = "http://127.0.0.1:" + own.getAddress().getPort() + "/";
			// This registers the own recorder's address in the app's metadata, and readSettings
			// reloads it.
			setMetaData("app1", "key1", ownAddress);
			AppConfig.readSettings(app);
			// exec waits for each answer, so the paths land in asked in call order: the own
			// server's first, then the other's.
			exec("request/cb/done/" + URLEncoder.encode(ownAddress + "q?a=1", "UTF-8") + "/true");
			exec("request/cb/done/" + URLEncoder.encode("http://127.0.0.1:" + other.getAddress().getPort() + "/q?a=1", "UTF-8") + "/true");
			// Only the own server sees the query rewritten by encodeParams, with the common params
			// appended to a=1; the other server gets it unchanged.
			assertEquals("/q?" + AppConfig.encodeParams(app, "a=1" + AppConfig.getCommonParams(app)), asked.get(0));
			assertEquals("/q?a=1", asked.get(1));
		} finally {
			// Both recorders are stopped even when an assertion fails.
			own.stop(0);
			other.stop(0);
		}
	}

	@Test
	public void openLaunchesAnInstalledAppOrDownloadsIt() throws Exception {
		serve("game.apk", "apk");
		String args = "/" + encoded("game.apk") + "/com.example.game,320,480,com.example.game,Main,Game,k1";
		bridge.exec("drsdk://open/cb/fn/Game" + args);
		// not installed: the file is fetched and handed to the installer; the launch waits
		assertEquals("com.example.game", DRConfig.pendingLaunch.packageName);
		// The file is fetched in the background, so the installer activity appears later.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// named after its address, not its width: another app of the same width keeps its own file
		assertTrue(installer.getData().getPath().endsWith("/" + FileNameUtil.encode(address + "game.apk") + ".apk"));

		// This clears the pending launch so the second open's effect on it can be checked.
		DRConfig.pendingLaunch = null;
		installApp("com.example.game");
		while (shadowOf(app).getNextStartedService() != null) ; // init's services
		bridge.exec("drsdk://open/cb/fn/Game" + args);
		// Once the app is installed, open starts the app directly, then starts a ProcessService
		// that carries an AdInfo for the same package.
		assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ProcessService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.example.game", ((AdInfo) service.getSerializableExtra("adInfo")).packageName);
		assertNull(DRConfig.pendingLaunch);
	}

	@Test
	public void closeClosesTheMainView() throws Exception {
		// the page calls its bridge on a thread of its own
		Thread page = new Thread(() -> bridge.exec("drsdk://close/cb/fn"));
		page.start();
		page.join();
		// The close takes effect later, so this waits until the main view is detached.
		waitFor(() -> host.opened.getParent() == null);
		assertEquals("didViewClose", host.calls.get(host.calls.size() - 1));
		assertTrue(DRConfig.openViews.isEmpty());
	}

	@Test
	public void queriesAnswerThePage() throws Exception {
		// hasBundleId answers 'false' before the package is installed and 'true' after.
		assertEquals("javascript:cb('fn','false')", exec("hasBundleId/cb/fn/com.example.game"));
		installApp("com.example.game");
		assertEquals("javascript:cb('fn','true')", exec("hasBundleId/cb/fn/com.example.game"));
		assertTrue(exec("getInstalledApp/cb/fn").contains("com.example.game"));
		String client = exec("getClientInfo/cb/fn");
		assertTrue(client, client.startsWith("javascript:cb('fn','sid=1&&appid=app1&uid="));
		assertTrue(client, client.contains("&sign="));
		assertEquals("javascript:cb('fn','1.2.1')", exec("getValString/cb/fn/sdk.version"));
		assertEquals("javascript:cb('fn','" + Build.MODEL + "')", exec("getValString/cb/fn/device.model"));
		// Robolectric's network has no type name
		assertEquals("javascript:cb('fn','unknown')", exec("getValString/cb/fn/device.network"));
		// An unknown key is answered with an empty string.
		assertEquals("javascript:cb('fn','')", exec("getValString/cb/fn/other"));
	}
}
