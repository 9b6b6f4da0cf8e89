package com.sellevo.dr.net;

import android.graphics.BitmapFactory;

import com.sellevo.dr.cache2.ConfigStore;
import com.sellevo.dr.cache2.DiskCache;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.crash.DRRequest;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One request in flight. It runs off the main thread and hands the answer to every attached
 * target on the main thread.
 */
public final class RequestTask implements Runnable {
	static final int TEXT = 0;
	static final int CACHED_TEXT = 1;
	static final int CACHED_BITMAP = 2;

	private final DRRequest request;
	private final ResponseListener listener;
	private final int kind;
	private final boolean isGet;
	private final List<DRBindingTarget> targets = new ArrayList<DRBindingTarget>();
	volatile boolean cancelled = false;

	RequestTask(DRRequest request, ResponseListener listener, DRBindingTarget target, int kind, boolean isGet) {
		this.request = request;
		this.listener = listener;
		this.kind = kind;
		this.isGet = isGet;
		targets.add(target);
	}

	public final synchronized void addTarget(DRBindingTarget target) {
		targets.add(target);
	}

	@Override
	public final void run() {
		Object response = null;
		int code = -1;
		HttpURLConnection connection = null;
		try {
			String address = request.url;
			if (isGet && request.params != null) {
				address += (address.contains("?") ? "&" : "?") + request.params;
			}
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(request.timeout);
			connection.setReadTimeout(request.timeout);
			if (!isGet) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(String.valueOf(request.params).getBytes("UTF-8"));
				out.close();
			}
			code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				byte[] body = bytes.toByteArray();
				response = kind == CACHED_BITMAP ? BitmapFactory.decodeByteArray(body, 0, body.length)
						: new String(body, "UTF-8");
			}
		} catch (Exception e) {
			Logger.error("request failed: " + request.url + " " + e);
			code = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		final Object result = response;
		final int status = code;
		DRConfig.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(result, status);
			}
		});
	}

	private void deliver(Object response, int code) {
		if (cancelled) {
			return;
		}
		RequestDispatcher.finished(this);
		if (!DRUtil.isEmpty(response) && code != -1) {
			String now = String.valueOf(System.currentTimeMillis());
			if (kind == CACHED_TEXT) {
				DiskCache.writeText((String) response, request.url);
				ConfigStore.getInstance().saveProperty(request.url, "time_" + AppConfig.getUniqueId(), now);
			} else if (kind == CACHED_BITMAP) {
				ConfigStore.getInstance().saveProperty(request.url, "time", now);
			}
		}
		List<DRBindingTarget> all;
		synchronized (this) {
			all = new ArrayList<DRBindingTarget>(targets);
		}
		for (DRBindingTarget target : all) {
			listener.onResponse(target, request.url, response, code);
		}
	}
}
