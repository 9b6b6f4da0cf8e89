/*
 * Drives CrashHandler through an uncaught exception on a worker thread and through a report file
 * left over on disk. It checks what reaches the server's log endpoint and when the report file is
 * removed. Each test restores the default uncaught-exception handler in finally, so later tests
 * keep the handler they started with.
 */
package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sellevo.dr.crash.CrashHandler;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Crash reports: written, posted to the log address, passed on; a leftover one is posted at init.
 */
public class CrashReportTest extends ServerTestBase {

	/**
	 * Wraps the checked exception from posted in an AssertionError, so log can be called inside
	 * waitFor lambdas.
	 */
	private String log() {
		try {
			return posted("log");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Resolved against the app's files directory, where the handler writes its report and where
	 * the test seeds a leftover one.
	 */
	private File reportFile() {
		return new File(app.getFilesDir(), "DRLog/CrashLog/CrashLog.log");
	}

	@Test
	public void uncaughtExceptionIsReportedAndPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// Records each throwable handed on; the assertions below expect exactly one, even after
		// two init calls.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		// as on recent platform versions, the device id can't be read
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		try {
			CrashHandler.getInstance().init(app);
			// a second init (the host's activity made again) still passes crashes on
			CrashHandler.getInstance().init(app);
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("boom-7");
			}, "worker-9");
			thread.start();
			thread.join();
			waitFor(() -> log().contains("boom-7"));
			String report = log();
			assertTrue(report, report.contains("AppPkgName:" + app.getPackageName()));
			// line by line
			assertTrue(report, report.contains("DR_SDK_VERSION:1.2.1\n APPID:app1\n"));
			assertTrue(report, report.contains("ro.product.model:"));
			assertTrue(report, report.contains("java.lang.IllegalStateException: boom-7"));
			assertTrue(report, report.contains("at com.sellevo.dr.CrashReportTest"));
			assertEquals(1, passedOn.size());
			assertEquals("boom-7", passedOn.get(0).getMessage());
			// deleted once the server has answered
			waitFor(() -> !reportFile().exists());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void leftoverReportIsPostedAtInitWhenOnline() throws Exception {
		File file = reportFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "old report 42\n".getBytes("UTF-8"));
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		try {
			// With no active network, the report must stay on disk.
			shadowOf(cm).setActiveNetworkInfo(null);
			CrashHandler.getInstance().init(app);
			assertTrue("kept while offline", file.exists());
			shadowOf(cm).setActiveNetworkInfo(online);
			CrashHandler.getInstance().init(app);
			waitFor(() -> log().contains("old report 42") && !file.exists());
			// a failed upload keeps the report for the next start
			Files.write(file.toPath(), "old report 43\n".getBytes("UTF-8"));
			// With the server stopped the upload fails; the sleep gives that attempt time to
			// finish before the file is checked.
			server.stop();
			CrashHandler.getInstance().init(app);
			Thread.sleep(300);
			waitFor(() -> true);
			assertTrue(file.exists());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
