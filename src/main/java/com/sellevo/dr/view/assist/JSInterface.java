/*
 * Bridges a web page and the app. The page calls exec with a command URL, which exec splits into
 * an action, a reply object, a reply script name and arguments. It then loads a URL, opens or
 * downloads an app, closes the view or looks up a value. Replies go through callJs, which escapes
 * the values into a javascript: URL and posts it to the HTML view set by setHtmlView. One shared
 * instance holds the context, density store, close listener and HTML view; until setHtmlView is
 * called, each reply throws inside runScript and is only printed.
 */
package com.sellevo.dr.view.assist;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.config.DeviceInfo;
import com.sellevo.dr.model.AdInfo;
import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.pkg.PackageHelper;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.DensityUtils;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.ViewCloseListener;
import com.sellevo.dr.view.WebViewContainer;

import java.net.URLDecoder;
import java.util.List;

public class JSInterface {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private volatile static JSInterface instance = null;
    private Context context;
    private DensityUtils store;
    private ViewCloseListener closeListener;

    private JSInterface(Context context) {
        this.context = context;
        store = DensityUtils.getInstance(context);
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static JSInterface getInstance(Context context) {
        if (instance == null) {
            synchronized (JSInterface.class) {
                if (instance == null) {
                    instance = new JSInterface(context);
                }
            }
        }
        return instance;
    }

    public final void setCloseListener(ViewCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    WebViewContainer htmlView = null;

    public final void setHtmlView(WebViewContainer webView) {
        this.htmlView = webView;
    }

    private void runScript(String script) {
        try {
            // Posting moves the script onto the view's UI thread, since the WebView calls exec on
            // a background thread.
            htmlView.post(new UrlLoader(this, script));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a command from the page, given as scheme://action/callback/id/params...
     *
     * @param url url
     */
    @JavascriptInterface
    public void exec(String url) {
        try {
            String[] arr = url.split("//")[1].split("/");
            // A command with too few segments makes a later index or dropFirst call throw; the
            // catch at the end logs it and no reply is sent.
            if (arr.length == 0) return;
            String action = arr[0];
            // Each dropFirst shifts off one segment, so once the reply object and script name are
            // taken, params holds only the action's own arguments.
            String[] params = dropFirst(arr);
            String objectName = params[0];
            params = dropFirst(params);
            String scriptName = params[0];
            params = dropFirst(params);
            if (action.equals("request")) {
                url = URLDecoder.decode(params[0]);
                // Anything but true, ignoring case, leaves the URL unsigned.
                boolean needSign = Boolean.parseBoolean(params[1]);
                String[] urlParts;
                if (!DRUtil.isEmpty(url)) {
                    if (needSign && isOwnServer(url) && url.contains("?") && (urlParts = url.split("[?]")).length == 2) {
                        String queryString = urlParts[1];
                        // An empty query after the '?' leaves the URL as it was.
                        if (!DRUtil.isEmpty(queryString)) {
                            queryString += AppConfig.getCommonParams(context);
                            url = urlParts[0].concat("?").concat(AppConfig.encodeParams(context, queryString));
                        }
                    }
                    // The loader gets a callback holding this bridge and both reply names; nothing
                    // is loaded for an empty URL.
                    ImageLoader.getInstance().loadWithDefaultTimeout(url, new JsCallback(this, objectName, scriptName));
                }
            } else if (action.equals("open")) {
                String appName = URLDecoder.decode(params[0]);
                String path = URLDecoder.decode(params[1]);
                // The third argument is a comma list of seven fields: apk name, width, height,
                // package, activity, download app name and download key; fewer fields throw and
                // are logged.
                String appInfo = params[2];
                String[] savedParams = appInfo.split(",");
                String apkName = savedParams[0];
                String width = savedParams[1];
                String height = savedParams[2];
                String packageName = savedParams[3];
                String activityName = savedParams[4];
                String downloadAppName = savedParams[5];
                String downloadKey = savedParams[6];
                // Width and height must be integers, or parsing throws before anything is launched
                // or downloaded.
                store.saveAppInfo(apkName, Integer.parseInt(width), Integer.parseInt(height), packageName, activityName);
                AdInfo launchRequest = new AdInfo(path, width, height, downloadAppName, apkName, downloadKey);
                // The installed check uses the apk name field; otherwise the app is downloaded and
                // the launch request is stored in DRConfig.pendingLaunch, replacing any earlier
                // one.
                if (DRUtil.isAppInstalled(context, apkName)) {
                    DRUtil.launchAppWithAd(context, launchRequest);
                } else {
                    PackageHelper.getInstance(context).download(appName, path, width);
                    DRConfig.pendingLaunch = launchRequest;
                }
            } else if (action.equals("close")) {
                if (closeListener != null) {
                    closeListener.viewClosed();
                }
            } else if (action.equals("hasBundleId")) {
                String bundleId = params[0];
                // Replies with the text true or false.
                callJs(objectName, scriptName, String.valueOf(DRUtil.isAppInstalled(context, bundleId)));
            } else if (action.equals("getInstalledApp")) {
                List packageNames = DRUtil.getInstalledPackageNames(context);
                // An empty list sends no reply at all, so the page's callback is not called.
                if (packageNames.size() > 0) {
                    callJs(objectName, scriptName, DRUtil.joinPackages(packageNames));
                }
            } else if (action.equals("getClientInfo")) {
                // The reply is the common params after a fixed sid=1 prefix, encoded the same way
                // as a signed request's query.
                String queryString = "sid=1&" + AppConfig.getCommonParams(context);
                callJs(objectName, scriptName, AppConfig.encodeParams(context, queryString));
            } else if (action.equals("getValString")) {
                String key = params[0];
                String value;
                // The key is split on literal dots. device.model asks DeviceInfo for model, device
                // alone asks for all device values, and sdk works the same with AppConfig. Any
                // other category, or a key made only of dots, replies with an empty string; parts
                // past the second are ignored.
                String[] keyParts = key.split("\\.");
                if (keyParts.length != 0) {
                    String category = keyParts[0];
                    if (category.equals("device")) {
                        value = keyParts.length == 1 ? DeviceInfo.getAll(context) : DeviceInfo.get(keyParts[1], context);
                    } else if (category.equals("sdk")) {
                        value = keyParts.length == 1 ? AppConfig.getSdkInfo() : AppConfig.getSdkInfo(keyParts[1]);
                    } else {
                        value = "";
                    }
                } else {
                    value = "";
                }
                callJs(objectName, scriptName, value);
            }
        } catch (Exception e) {
            // Any failure, including malformed input, ends here with a log entry and no reply to
            // the page.
            Log.e("JSInterface--exec", Log.getStackTraceString(e));
        }
    }

    /**
     * Builds the same reply as the getClientInfo action.
     */
    private void replySession(String objectName, String scriptName) {
        String queryString = "sid=1&" + AppConfig.getCommonParams(context);
        callJs(objectName, scriptName, AppConfig.encodeParams(context, queryString));
    }

    private void replyValue(String value, String objectName, String scriptName) {
        callJs(objectName, scriptName, value);
    }

    private void replyHasBundle(String bundleId, String objectName, String scriptName) {
        callJs(objectName, scriptName, String.valueOf(DRUtil.isAppInstalled(context, bundleId)));
    }

    /**
     * Same lookup and reply as the getValString action in exec.
     */
    private void replyValString(String key, String objectName, String scriptName) {
        String value;
        String[] keyParts = key.split("\\.");
        if (keyParts.length != 0) {
            String category = keyParts[0];
            if (category.equals("device")) {
                value = keyParts.length == 1 ? DeviceInfo.getAll(context) : DeviceInfo.get(keyParts[1], context);
            } else if (category.equals("sdk")) {
                value = keyParts.length == 1 ? AppConfig.getSdkInfo() : AppConfig.getSdkInfo(keyParts[1]);
            } else {
                value = "";
            }
        } else {
            value = "";
        }
        callJs(objectName, scriptName, value);
    }

    /**
     * Same steps as the open action in exec, taking its already decoded arguments.
     */
    private void openWindow(String appName, String path, String appInfo) {
        String[] savedParams = appInfo.split(",");
        String apkName = savedParams[0];
        String width = savedParams[1];
        String height = savedParams[2];
        String packageName = savedParams[3];
        String activityName = savedParams[4];
        String downloadAppName = savedParams[5];
        String downloadKey = savedParams[6];
        store.saveAppInfo(apkName, Integer.parseInt(width), Integer.parseInt(height), packageName, activityName);
        AdInfo launchRequest = new AdInfo(path, width, height, downloadAppName, apkName, downloadKey);
        if (DRUtil.isAppInstalled(context, apkName)) {
            DRUtil.launchAppWithAd(context, launchRequest);
        } else {
            PackageHelper.getInstance(context).download(appName, path, width);
            DRConfig.pendingLaunch = launchRequest;
        }
    }

    /**
     * Same as the request action, with needRequest acting as the signing flag and an empty URL
     * returning at once.
     */
    private void requestUrl(String url, boolean needRequest, String objectName, String scriptName) {
        if (DRUtil.isEmpty(url)) return;
        String[] params;
        if (needRequest && isOwnServer(url) && url.contains("?") && (params = url.split("[?]")).length == 2) {
            String queryString = params[1];
            if (!DRUtil.isEmpty(queryString)) {
                queryString += AppConfig.getCommonParams(context);
                url = params[0].concat("?").concat(AppConfig.encodeParams(context, queryString));
            }
        }
        ImageLoader.getInstance().loadWithDefaultTimeout(url, new JsCallback(this, objectName, scriptName));
    }

    /**
     * Only a request to the SDK's own server is given the device's params and signed.
     */
    private static boolean isOwnServer(String url) {
        // With no server configured, no URL counts as the SDK's own, so no request is signed.
        return !DRUtil.isEmpty(AppConfig.getServer()) && url.startsWith(AppConfig.getServer());
    }

    /**
     * Loads the URL as given, without the server check or signing.
     */
    private void fetchRaw(String url, String objectName, String scriptName) {
        ImageLoader.getInstance().loadWithDefaultTimeout(url, new JsCallback(this, objectName, scriptName));
    }

    final void callJs(String objectName, String scriptName, String parameter) {
        // Produces, for example, javascript:cb('onHas','true'). The script name and value are
        // escaped for single-quoted JS strings, while the object name goes in as written and must
        // already be a valid function expression.
        String script = "javascript:" + objectName + "('" + escapeJsString(scriptName) + "','" + escapeJsString(parameter) + "')";
        runScript(script);
    }

    private static String escapeJsString(String value) {
        // A null value becomes the text null, which lands inside quotes as the string 'null'
        // rather than a JS null.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets become hex escapes, so the value can never form a tag such as a
                // closing script tag in the script text.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                // A raw % would be read as a percent escape when the javascript: URL is decoded,
                // so it is hex-escaped too.
                case '%': sb.append("\\x25"); break;
                // These two are line terminators in JavaScript string literals and would end the
                // string if left raw.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    // Other control characters become four-digit escapes; for example, a tab,
                    // 0x09, becomes a backslash followed by u0009.
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    private static String[] dropFirst(String[] arr) {
        // Returns a copy without the first element, so {a, b, c} gives {b, c}; an empty array
        // makes the size negative and throws.
        String[] newArr = new String[arr.length - 1];
        for (int i = 0; i < arr.length; i++) {
            if (i < arr.length - 1) {
                newArr[i] = arr[i + 1];
            }
        }
        return newArr;
    }
}
