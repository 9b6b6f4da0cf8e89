package com.sellevo.dr.pkg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sellevo.dr.cache2.DiskCache;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.FileNameUtil;
import com.sellevo.dr.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads apps into the download folder and hands them to the system installer.
 */
public final class PackageHelper {
	private static volatile PackageHelper instance = null;
	private final Context context;
	private final List<Thread> downloads = new ArrayList<Thread>();

	private PackageHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PackageHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (PackageHelper.class) {
				if (instance == null) {
					instance = new PackageHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Fetches the file off the main thread, then opens the installer on it.
	 *
	 * @param desp  what the download is, for the log
	 * @param url   the file's address
	 * @param appId not used: the file is named after its url, so each app's file stays its own
	 */
	public final void download(final String desp, final String url, String appId) {
		final File file = new File(DiskCache.getDownloadDir(), FileNameUtil.encode(url) + ".apk");
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1 && !isInterrupted(); ) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					connection.disconnect();
					if (isInterrupted()) {
						file.delete();
						return;
					}
					DRConfig.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							install(file);
						}
					});
				} catch (Exception e) {
					Logger.error(desp + " download failed: " + e);
					file.delete();
				} finally {
					synchronized (downloads) {
						downloads.remove(this);
					}
				}
			}
		};
		synchronized (downloads) {
			downloads.add(thread);
		}
		thread.start();
	}

	public final void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Stops the downloads in flight; their files are deleted.
	 */
	public final void release() {
		synchronized (downloads) {
			for (Thread thread : downloads) {
				thread.interrupt();
			}
			downloads.clear();
		}
	}
}
