/*
 * Base for Robolectric tests that talk to a local AdServer. Before each test it makes a fresh
 * server folder and copies the template, logo and init answer into it. It also sets the app's
 * metadata so the SDK uses that server and clears static SDK state. After each test it stops the
 * server. Subclasses change served files with serve or copyResource, read files with posted,
 * change metadata with setMetaData, and use waitFor to run the main looper until an asynchronous
 * result appears.
 */
package com.sellevo.dr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.pkg.PackageHelper;
import com.sellevo.dr.util.DensityUtils;
import com.sellevo.dr.view.assist.JSInterface;
import com.sellevo.dr.stubs.AdServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the ad server's stand-in on 127.0.0.1 over a copy of the test resources' server folder,
 * with "{server}" in its templates replaced by its address, and points the app's DR_SERVER at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * Each test gets its own empty folder, deleted afterwards, so files one test serves never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Application app;
	protected AdServer server;
	protected File root;
	protected String address;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		root = folder.newFolder("server");
		// Port 0 lets the system choose a free port; server.port() reports the chosen one.
		server = new AdServer(0, root);
		// Ends in "/", so a template's "{server}img/logo.png" becomes a full URL.
		address = "http://127.0.0.1:" + server.port() + "/";
		// Must come after address is set, because copyResource writes address into the JSON files.
		for (String name : new String[] {"view/1.json", "img/logo.png", "init"}) {
			copyResource(name);
		}
		// Every test starts with mounted external storage and READ_PHONE_STATE granted; a test
		// that needs otherwise must change these itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		setMetaData("app1", "key1", address);
		// Statics outlive a test in the same JVM, so pending image loads, open views and a pending
		// launch are cleared here.
		ImageLoader.getInstance().cancelAll();
		DRConfig.openViews.clear();
		DRConfig.pendingLaunch = null;
		// these singletons keep the first context they got, an earlier test's application
		for (Class<?> type : new Class<?>[] {JSInterface.class, DensityUtils.class, PackageHelper.class}) {
			// The field is private, hence reflection. Each of the three classes must declare a
			// static "instance" field, or getDeclaredField throws and every test fails in setup.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@After
	public void stopServer() {
		// Frees the port after each test, since the next test starts a new server.
		server.stop();
	}

	/**
	 * A missing resource fails with a NullPointerException, because getResourceAsStream returns
	 * null. Only ".json" files get "{server}" replaced; the PNG and init are copied byte for byte.
	 */
	protected void copyResource(String name) throws Exception {
		File target = new File(root, name);
		// Creates folders such as "view" for names like "view/1.json"; the result is ignored.
		target.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/server/" + name)) {
			byte[] bytes = in.readAllBytes();
			if (name.endsWith(".json")) {
				bytes = new String(bytes, "UTF-8").replace("{server}", address).getBytes("UTF-8");
			}
			Files.write(target.toPath(), bytes);
		}
	}

	/**
	 * Unlike copyResource, this replaces "{server}" whatever the file's name, and it overwrites
	 * any earlier file.
	 */
	protected void serve(String name, String text) throws Exception {
		File target = new File(root, name);
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), text.replace("{server}", address).getBytes("UTF-8"));
	}

	protected String posted(String name) throws Exception {
		File file = new File(root, name);
		// A missing file yields "", so a test can check that nothing was written without catching
		// an exception.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	/**
	 * Replaces the whole metadata bundle, and each null argument leaves its key out. For example,
	 * setMetaData(null, "key1", address) drops only DR_APPID.
	 */
	protected void setMetaData(String appId, String appKey, String serverAddress) throws Exception {
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		Bundle meta = new Bundle();
		if (appId != null) meta.putString("DR_APPID", appId);
		if (appKey != null) meta.putString("DR_APPKEY", appKey);
		if (serverAddress != null) meta.putString("DR_SERVER", serverAddress);
		info.metaData = meta;
	}

	/** Starts a server on 127.0.0.1 that answers {"v": 1} and records the path and query asked. */
	protected static HttpServer recorder(List<String> asked) throws Exception {
		// Port 0 picks a free port, which callers read from getAddress(); backlog 0 uses the
		// system default.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			byte[] body = "{\"v\": 1}".getBytes("UTF-8");
			// The length comes from the body, so the client reads exactly these 8 bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			// Closing ends the exchange so the client's read completes.
			exchange.close();
		});
		recorder.start();
		return recorder;
	}

	/** Installs a package with a launcher activity. */
	protected void installApp(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.processName = name;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The launcher activity is named name + ".Main". The MAIN/LAUNCHER filter lets queries for
		// launchable activities of that package find it.
		ComponentName main = new ComponentName(name, name + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time. Each round idles the main looper first, so callbacks
		// posted to it run before the condition is checked.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// The sleep gives other threads, such as the server and loaders, time to make progress
			// between rounds.
			Thread.sleep(10);
		}
	}
}
