/*
 * Serves text and image resources by URL through memory cache, then disk cache, then network, and
 * merges loads of a URL already in flight into one request. load picks the image or text branch
 * with DRUtil.isImageUrl. On a miss it submits to RequestDispatcher and records the task in
 * pendingRequests, and later callers for that key join the task through addTarget. The dispatcher
 * calls onResponse, which drops the pending entry, caches bitmaps in memory and on disk, and
 * notifies the target. cancelAll resets both maps.
 */
package com.sellevo.dr.cache2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellevo.dr.crash.DRRequest;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.net.RequestDispatcher;
import com.sellevo.dr.net.RequestTask;
import com.sellevo.dr.net.ResponseListener;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求加载与缓存管理，请求分发管理
 */
public class ImageLoader implements ResponseListener {
    /**
     * ImageLoader 单例模式
     */
    private static volatile ImageLoader instance = null;
    /**
     * Holds in-flight RequestTasks keyed by URL, with the empty string as key for an empty text
     * URL. An entry lives from submission until onResponse or cancelAll.
     */
    private Map pendingRequests = null;
    /**
     * Holds Bitmaps for image URLs and Strings for text URLs in one map, with no size limit or
     * eviction. Entries are removed only by cancelAll and onResponse.
     */
    private Map memoryCache = null;
    private RequestDispatcher dispatcher = null;
    private static final int HTTP_OK = 200;
    /**
     * onResponse treats this code as a failure whatever the body holds.
     */
    private static final int INVALID_CODE = -1;

    private ImageLoader() {
        dispatcher = RequestDispatcher.getInstance();
        pendingRequests = new HashMap();
        memoryCache = new HashMap();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Releases dispatcher requests and empties both maps, so a later load starts from the disk
     * cache. It also prunes expired files in the times directory.
     */
    public final void cancelAll() {
        Logger.info("drsdk 所有请求释放 ");
        RequestDispatcher.releaseAll();
        if (!memoryCache.isEmpty()) {
            memoryCache.clear();
        }

        if (!pendingRequests.isEmpty()) {
            pendingRequests.clear();
        }
        // 删除过期文件
        ConfigStore.deleteExpiredFiles();
    }

    /**
     * Follows the same steps and key rule as the text branch of load.
     */
    private void loadWithCache(String url, DRBindingTarget drBindingTarget, boolean isExpired) {
        // 空url统一使用空字符串作为缓存key
        String key = "";
        if (!DRUtil.isEmpty(url)) key = url;
        RequestTask request = (RequestTask) pendingRequests.get(key);
        if (request != null) {
            request.addTarget(drBindingTarget);
            return;
        }

        if (isExpired) {
            request = dispatcher.submitText(new DRRequest(url), this, drBindingTarget);
            pendingRequests.put(key, request);
            return;
        }

        String result = (String) memoryCache.get(key);
        if (!TextUtils.isEmpty(result)) { // 内存缓存未过期
            drBindingTarget.onLoaded(url, result);
            return;
        }

        result = DiskCache.readText(url);
        if (!TextUtils.isEmpty(result)) { // 磁盘缓存未过期
            memoryCache.put(key, result);
            drBindingTarget.onLoaded(url, result);
            return;
        }

        request = dispatcher.submitText(new DRRequest(url), this, drBindingTarget);
        pendingRequests.put(key, request);
    }

    /**
     * Follows the same steps as the image branch of load, keyed directly by url.
     */
    private void loadBitmapWithCache(String url, DRBindingTarget drBindingTarget, boolean isExpired) {
        RequestTask request = (RequestTask) pendingRequests.get(url);
        if (request != null) {
            request.addTarget(drBindingTarget);
            return;
        }

        if (isExpired) {
            request = dispatcher.submitBitmap(new DRRequest(url, (byte) 0), this, drBindingTarget);
            pendingRequests.put(url, request);
            return;
        }

        Bitmap result = (Bitmap) memoryCache.get(url);
        if (result != null) { // 内存缓存未过期
            drBindingTarget.onLoaded(url, result);
            return;
        }
        result = DiskCache.loadBitmap(url);
        if (result != null) { // 磁盘缓存未过期
            memoryCache.put(url, result);
            drBindingTarget.onLoaded(url, result);
            return;
        }
        request = dispatcher.submitBitmap(new DRRequest(url), this, drBindingTarget);
        pendingRequests.put(url, request);
    }

    /**
     * 加载资源 先查找内存缓存，内存缓存未命中则查找磁盘缓存，磁盘缓存未命中则交给分发器请求。
     */
    public final void load(String url, DRBindingTarget drBindingTarget) {
        // Expiry is decided once, up front. An expired URL skips both caches and goes to the
        // network, though it first joins a request already in flight.
        boolean isExpired = DRUtil.isCacheExpired(url);
        if (DRUtil.isImageUrl(url)) {
            // Checking the pending map first means a second load of a URL already being fetched
            // starts no new request; its target is attached to the existing task instead.
            RequestTask request = (RequestTask) pendingRequests.get(url);
            if (request != null) {
                request.addTarget(drBindingTarget);
                return;
            }

            if (isExpired) {
                // The expired branch builds DRRequest with the extra byte argument, and the
                // plain-miss branch below builds it without.
                request = dispatcher.submitBitmap(new DRRequest(url, (byte) 0), this, drBindingTarget);
                pendingRequests.put(url, request);
                return;
            }

            Bitmap result = (Bitmap) memoryCache.get(url);
            if (result != null) { // 内存缓存未过期
                drBindingTarget.onLoaded(url, result);
                return;
            }
            // A disk hit is promoted into memory, so the next load returns without reading the
            // file.
            result = DiskCache.loadBitmap(url);
            if (result != null) { // 磁盘缓存未过期
                memoryCache.put(url, result);
                drBindingTarget.onLoaded(url, result);
                return;
            }
            request = dispatcher.submitBitmap(new DRRequest(url), this, drBindingTarget);
            pendingRequests.put(url, request);
        } else {
            // 空url统一使用空字符串作为缓存key
            String key = "";
            // A null or empty URL maps to the key "", so all such loads share one pending slot and
            // one cache slot.
            if (!DRUtil.isEmpty(url)) key = url;
            RequestTask request = (RequestTask) pendingRequests.get(key);
            if (request != null) {
                request.addTarget(drBindingTarget);
                return;
            }

            if (isExpired) {
                request = dispatcher.submitText(new DRRequest(url), this, drBindingTarget);
                pendingRequests.put(key, request);
                return;
            }

            String result = (String) memoryCache.get(key);
            // TextUtils.isEmpty treats an empty cached string as a miss, so an empty body never
            // counts as cached.
            if (!TextUtils.isEmpty(result)) { // 内存缓存未过期
                drBindingTarget.onLoaded(url, result);
                return;
            }

            result = DiskCache.readText(url);
            if (!TextUtils.isEmpty(result)) { // 磁盘缓存未过期
                memoryCache.put(key, result);
                drBindingTarget.onLoaded(url, result);
                return;
            }

            request = dispatcher.submitText(new DRRequest(url), this, drBindingTarget);
            pendingRequests.put(key, request);
        }
    }

    public final void loadWithDefaultTimeout(String url, DRBindingTarget drBindingTarget) {
        // 20000 ms is 20 seconds.
        loadWithTimeout(url, 20000, drBindingTarget);
    }

    public final void loadWithTimeout(String url, int timeoutMs, DRBindingTarget drBindingTarget) {
        // Goes straight to the dispatcher with no cache lookup and no pending entry, so repeated
        // calls each send a request. The result still arrives through onResponse.
        dispatcher.submit(new DRRequest(url, timeoutMs), this, drBindingTarget);
    }

    public final void loadWithParams(String url, String params, boolean isGet, DRBindingTarget drBindingTarget) {
        // Like loadWithTimeout, this bypasses the caches and the merging of requests. isGet is
        // passed to the dispatcher unchanged.
        dispatcher.submitWithParams(new DRRequest(url, params, (byte) 0), this, isGet, drBindingTarget);
    }

    @Override
    public final void onResponse(DRBindingTarget drBindingTarget, String url, Object response, int code) {
        // Removal uses url, which matches the pending key for any non-empty url. A failed request
        // is done too: a later load of the url must not wait on it.
        pendingRequests.remove(url);
        if (drBindingTarget != null) {
            // A response that is empty by DRUtil.isEmpty, or a code of -1, counts as a failure.
            // Any other code with a non-empty body is handled as a success.
            if (DRUtil.isEmpty(response) || code == INVALID_CODE) {
                // Failures for click, open_app, try_report and download_report urls are neither
                // logged nor passed to onLoadError.
                if (!url.contains("/click") && !url.contains("/open_app") && !url.contains("/try_report") && !url.contains("/download_report")) {
                    Logger.error(" 请求失败，响应数据为空   url--" + url);
                    drBindingTarget.onLoadError(new NullPointerException("The Response is null"));
                }
            } else {
                // Bitmaps are kept in memory and saved as PNG on disk, so later loads of the URL
                // hit one of the two caches.
                if (response instanceof Bitmap) {
                    this.memoryCache.put(url, response);
                    DiskCache.saveImage(response, url);
                } else {
                    // A fetched text is on disk now; an older copy in memory would hide it.
                    this.memoryCache.remove(url);
                }
                drBindingTarget.onLoaded(url, response);
            }
        }
    }
}
