package com.sellevo.dr.net;

import com.sellevo.dr.crash.DRRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP requests off the main thread and answers their listeners on the main thread.
 */
public final class RequestDispatcher {
	private static volatile RequestDispatcher instance = null;
	private static final List<RequestTask> inFlight = new ArrayList<RequestTask>();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static RequestDispatcher getInstance() {
		if (instance == null) {
			synchronized (RequestDispatcher.class) {
				if (instance == null) {
					instance = new RequestDispatcher();
				}
			}
		}
		return instance;
	}

	/**
	 * Drops every request in flight: their answers reach no listener.
	 */
	public static void releaseAll() {
		synchronized (inFlight) {
			for (RequestTask task : inFlight) {
				task.cancelled = true;
			}
			inFlight.clear();
		}
	}

	static void finished(RequestTask task) {
		synchronized (inFlight) {
			inFlight.remove(task);
		}
	}

	public final RequestTask submitText(DRRequest request, ResponseListener listener, DRBindingTarget target) {
		return start(new RequestTask(request, listener, target, RequestTask.CACHED_TEXT, true));
	}

	public final RequestTask submitBitmap(DRRequest request, ResponseListener listener, DRBindingTarget target) {
		return start(new RequestTask(request, listener, target, RequestTask.CACHED_BITMAP, true));
	}

	public final RequestTask submit(DRRequest request, ResponseListener listener, DRBindingTarget target) {
		return start(new RequestTask(request, listener, target, RequestTask.TEXT, true));
	}

	public final RequestTask submitWithParams(DRRequest request, ResponseListener listener, boolean isGet, DRBindingTarget target) {
		return start(new RequestTask(request, listener, target, RequestTask.TEXT, isGet));
	}

	private RequestTask start(RequestTask task) {
		synchronized (inFlight) {
			inFlight.add(task);
		}
		executor.execute(task);
		return task;
	}
}
