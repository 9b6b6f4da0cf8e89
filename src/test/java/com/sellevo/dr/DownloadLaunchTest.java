/*
 * Exercises PackageHelper and the open statement. A template's load event downloads an APK and
 * opens the installer, and a release cancels a download that is still running. An app waiting in
 * DRConfig.pendingLaunch is started once its package is installed, and the launch is reported
 * through ProcessService.
 */
package com.sellevo.dr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sellevo.dr.cache2.DiskCache;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.model.AdInfo;
import com.sellevo.dr.pkg.PackageHelper;
import com.sellevo.dr.sdk.DRService;
import com.sellevo.dr.sdk.ProcessService;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.FileNameUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

/**
 * Apps offered by a page: downloaded from the stand-in and installed, launched once installed.
 */
public class DownloadLaunchTest extends ServerTestBase {

	@Test
	public void pageOpenDownloadsTheAppAndOpensTheInstaller() throws Exception {
		serve("files/game.apk", "APK-BYTES-1");
		// The load event's open statement carries the APK address, a display name and an id;
		// {server} expands to the test server's address.
		serve("view/1.json", "[{\"type\":\"view\",\"name\":\"main\",\"frame\":[\"0\",\"0\",\"100%\",\"100%\"],"
				+ "\"event\":{\"load\":[[\"open\",{},\"{server}files/game.apk\",\"Game\",\"game1\"]]}}]");
		Robolectric.buildActivity(ExampleHostActivity.class).setup();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		// The download is saved in the download directory, named by the encoded address plus .apk.
		File file = new File(DiskCache.getDownloadDir(), FileNameUtil.encode(address + "files/game.apk") + ".apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertArrayEquals("APK-BYTES-1".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void releaseStopsTheDownload() throws Exception {
		// 8 << 20 is 8,388,608 zero bytes, so the download still has far to go when release is
		// called right after it.
		Files.write(new File(root, "big.apk").toPath(), new byte[8 << 20]);
		PackageHelper helper = PackageHelper.getInstance(app);
		helper.download("Big", address + "big.apk", "big");
		helper.release();
		// The pause and idle would let any finished download post its installer intent; no intent
		// must appear and no file must exist.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(DiskCache.getDownloadDir(), FileNameUtil.encode(address + "big.apk") + ".apk").exists());
	}

	private void install(String name) {
		installApp(name);
		// The broadcast stands for the package-added notice, and idling the main looper lets
		// receivers handle it before the caller asserts.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pendingAppIsLaunchedOnceInstalledAndReported() throws Exception {
		DRUtil.startInit(app);
		// startInit starts a service; the list is cleared so that the next started service seen is
		// the launch report.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		shadowOf(app).clearStartedServices();
		AdInfo ad = new AdInfo(address + "files/game.apk", "1", "2", "Game", "com.example.game", "k1");
		DRConfig.pendingLaunch = ad;
		ServiceController<DRService> service = Robolectric.buildService(DRService.class).create();
		// A different package leaves the pending ad in place and starts nothing.
		install("com.example.other");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertSame(ad, DRConfig.pendingLaunch);
		install("com.example.game");
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.game.Main", launch.getComponent().getClassName());
		assertNull(DRConfig.pendingLaunch);
		// the launch is reported by ProcessService to open_app
		Intent report = shadowOf(app).getNextStartedService();
		assertEquals(ProcessService.class.getName(), report.getComponent().getClassName());
		// Robolectric only records the report intent, so the test creates the service from it and
		// runs its command by hand.
		Robolectric.buildService(ProcessService.class, report).create().startCommand(0, 1);
		waitFor(() -> {
			try {
				return posted("open_app").contains("&package=com.example.game");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		service.destroy();
	}
}
