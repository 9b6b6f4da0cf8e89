/*
 * Checks that fetched templates and images are answered from the memory and disk caches, and are
 * fetched again only once their saved fetch time is older than the expiry interval. The tests age
 * entries by rewriting the saved time through ConfigStore instead of waiting. They delete or
 * replace files on the test server so that a cached answer can be told apart from a fresh fetch.
 */
package com.sellevo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellevo.dr.cache2.ConfigStore;
import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.DRLayoutView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * Fetched templates and images are kept in memory and on disk until they expire.
 */
public class CacheTest extends ServerTestBase {

	/**
	 * Opens the example host and returns its main view only after the logo has been drawn, so both
	 * the template fetch and the image fetch have finished.
	 */
	private DRLayoutView show() throws Exception {
		ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
		waitFor(() -> host.opened != null);
		DRLayoutView main = (DRLayoutView) host.opened;
		ImageView logo = (ImageView) main.getChildAt(1);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
		return main;
	}

	private static String title(DRLayoutView main) {
		return ((TextView) main.getChildAt(0)).getText().toString();
	}

	/** Writes the fetch time as the dispatcher does, the given ms ago. */
	private static void fetchedAgo(String url, String key, long ms) {
		// The time is stored as a decimal string of milliseconds; with ms of 61000 it reads as a
		// fetch made one minute and one second ago.
		ConfigStore.getInstance().saveProperty(url, key, String.valueOf(System.currentTimeMillis() - ms));
	}

	@Test
	public void templateAndImageComeFromCacheUntilExpiry() throws Exception {
		assertEquals("Hello Ann", title(show()));
		// the stand-in no longer has them: the next show is answered from the caches
		new File(root, "view/1.json").delete();
		new File(root, "img/logo.png").delete();
		assertEquals("Hello Ann", title(show()));
		// once the template's time is past, it is fetched again
		copyResource("img/logo.png");
		serve("view/1.json", new String(getClass().getResourceAsStream("/server/view/1.json").readAllBytes(), "UTF-8")
				.replace("Hello ${user}", "Bye ${user}"));
		// 61000 ms is past the 60 s template interval checked in expiryNeedsAnAgeOverTheInterval,
		// so this show fetches the changed template.
		fetchedAgo(address + "view/1.json", "time_" + AppConfig.getUniqueId(), 61000);
		assertEquals("Bye Ann", title(show()));
		// and that answer is what the caches give from then on
		new File(root, "view/1.json").delete();
		assertEquals("Bye Ann", title(show()));
	}

	/**
	 * Keeps whichever of the two callbacks arrives; load waits until one of the two fields is set.
	 */
	private static class Answer implements DRBindingTarget {
		Object data;
		Throwable error;

		@Override
		public void onLoaded(String url, Object data) {
			this.data = data;
		}

		@Override
		public void onLoadError(Throwable error) {
			this.error = error;
		}
	}

	private static Answer load(String url) throws Exception {
		Answer answer = new Answer();
		ImageLoader.getInstance().load(url, answer);
		waitFor(() -> answer.data != null || answer.error != null);
		return answer;
	}

	@Test
	public void imageIsAnsweredFromMemoryThenDiskUntilItExpires() throws Exception {
		String url = address + "img/logo.png";
		Object fetched = load(url).data;
		assertTrue(fetched instanceof Bitmap);
		new File(root, "img/logo.png").delete();
		// assertSame needs the identical Bitmap object, which only the in-memory cache can give
		// once the file is gone.
		assertSame("from memory", fetched, load(url).data);
		ImageLoader.getInstance().cancelAll();
		Object fromDisk = load(url).data;
		assertTrue(fromDisk instanceof Bitmap);
		assertNotSame("memory emptied, read from disk", fetched, fromDisk);
		// Five seconds past the image interval, so the next load goes to the server, which now has
		// no file.
		fetchedAgo(url, "time", DRConfig.imageExpireTime + 5000);
		assertNotNull("expired: fetched again, and the stand-in has no file", load(url).error);
		copyResource("img/logo.png");
		assertTrue("a failed fetch is not waited on again", load(url).data instanceof Bitmap);
	}

	@Test
	public void expiryNeedsAnAgeOverTheInterval() throws Exception {
		String text = address + "view/9.json";
		String image = address + "img/9.png";
		String timeKey = "time_" + AppConfig.getUniqueId();
		long imageTime = DRConfig.imageExpireTime;
		try {
			assertTrue("never fetched", DRUtil.isCacheExpired(text));
			// text: 60 s unless a template's "spacetime" says otherwise
			fetchedAgo(text, timeKey, 55000);
			assertFalse(DRUtil.isCacheExpired(text));
			fetchedAgo(text, timeKey, 65000);
			assertTrue(DRUtil.isCacheExpired(text));
			// A saved interval of 100000 ms makes the same 65 s age count as fresh.
			ConfigStore.getInstance().saveProperty("modify_time", "modify_time_space", "100000");
			assertFalse(DRUtil.isCacheExpired(text));
			// images: DRConfig.imageExpireTime (a template's "imagetime")
			DRConfig.imageExpireTime = 10000;
			fetchedAgo(image, "time", 5000);
			assertFalse(DRUtil.isCacheExpired(image));
			fetchedAgo(image, "time", 15000);
			assertTrue(DRUtil.isCacheExpired(image));
		} finally {
			// Both globals are restored, so later tests see the default image interval and no
			// saved template interval.
			DRConfig.imageExpireTime = imageTime;
			ConfigStore.getInstance().saveProperty("modify_time", "modify_time_space", "");
		}
	}
}
