/*
 * Issues an HTTP request for a statement and feeds the reply back into the script. execute renders
 * the URL, reads the timeout, async and result params, and can append shared request parameters.
 * It then hands the URL to the host's image loader with this object as callback, halting a
 * synchronous runner first. onLoaded stores the reply, clears the halt and resumes the runner from
 * its saved position, while failures run the script kept under "httpfail" in the view's data map.
 */
package com.sellevo.dr.action;

import android.content.Context;
import android.util.Log;

import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.view.DRBindableView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class HttpAction extends Action implements DRBindingTarget {
	/**
	 * These fields carry one request's settings to its callback; the registry holds a single
	 * instance, so a later execute replaces them for every runner.
	 */
	private ActionRunner runner = null;
	private boolean async = false;
	private String resultKey = null;
	private String resultType = null;

	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner, Map map) {
		if (arrayList == null || arrayList.size() <= 0) {
			return false;
		}
		String baseUrl = (String) arrayList.get(0);
		if (baseUrl == null) {
			return false;
		} else {
			baseUrl = runner.host.render(baseUrl,runner.view);
		}
		this.runner = runner;
		// 设置默认参数值
		async = false;
		// No parameter changes resultType, so replies are always stored as parsed JSON.
		resultType = "json";
		resultKey = null;
		int timeout = 20000;

		if (map != null) {
			Set<String> keySet = map.keySet();
			for (String key : keySet) {
				String value = (String) map.get(key);
				if (key.equals("timeout")) {
					timeout = Integer.parseInt(value);
				} else if (key.equals("async")) {
					async = Boolean.parseBoolean(value);
				} else if (key.equals("cache")) {
					Integer.parseInt(value);
				} else if (key.equals("result")) {
					resultKey = value;
				}
			}
		}
		int cacheTime = 0;
		// 输入的实参数量
		if ((arrayList.size() == 2 || arrayList.size() == 3)) {
			String cacheParam = (String) arrayList.get(1);
			if(cacheParam != null){
				cacheTime = Integer.parseInt(cacheParam);
			}
		}

		String finalUrl = baseUrl;
		try {
			if(cacheTime != 0){
				Context context = ((ViewLoader) runner.host).getContext();
				
				String commonParams = AppConfig.getCommonParams(context);
				finalUrl += commonParams;
				String tokenParam = "&token=".concat(AppConfig.getToken());
				String axisParam = "&x_y_axis=".concat(DRConfig.xyAxis);
				finalUrl += tokenParam + axisParam;
				String[] split = finalUrl.split("[?]");
				if(split.length > 1){
					String requestParams = split[1];
					if(arrayList.size() == 3){
						String mode = String.valueOf(arrayList.get(2));
						if(!DRUtil.isEmpty(mode) && "encry".equals(mode)){
							String signedParams = AppConfig.encodeParams(context, requestParams);
							finalUrl = split[0] + "?" + signedParams;
						}
					}
				}
			}
			
			// An empty URL skips the request but reports success without halting the runner.
			if(DRUtil.isEmpty(finalUrl)){
				return true;
			}
			if (!async) {// 同步请求对视图加锁
				runner.halted = true;
			}
			runner.host.getImageLoader().loadWithTimeout(finalUrl, timeout, this);
		} catch (Exception e) {
			Log.d("drsdk","请求url格式出问题了"+finalUrl);
			return false;
		}
		return true;
	}

	// 保存请求结果数据
	private static void storeResult(ActionRunner runner, String resultKey,
			String data, String resultType) {
		if (DRUtil.isEmpty(resultKey)) {
			return;
		}
		if (resultType.equals("text")) {
			if (data != null) {
				runner.host.getDataModels().put(resultKey, data);
			}
		} else if (resultType.equals("json")) {
			if (data != null) {
				Object rootObj = DRUtil.parseJson(data);
				if (rootObj != null) {
					runner.host.getDataModels().put(resultKey, rootObj);
				}
			}
		}
	}

	private static void notifyFailure(ActionRunner sourceRunner) {
		ActionRunner failHandler = (ActionRunner) ((DRBindableView) sourceRunner.view)
				.getDataMap().get("httpfail");
		if (failHandler != null) {
			failHandler.restart();
		}
	}

	// 处理错误信息
	@Override
	public final void onLoadError(Throwable e) {
		// Errors run the "httpfail" script but do not clear halted or resume this runner.
		Logger.error("DRHttpAction request failure:" + e);
		if (runner != null) {
			notifyFailure(runner);
		}
	}

	// 请求完成的回调方法
	@Override
	public final void onLoaded(String url, Object data) {
		// Asynchronous replies are ignored entirely: nothing is stored and the runner, never
		// halted, is not touched.
		if (!async) {
			storeResult(runner, resultKey, (String) data, resultType);
			runner.halted = false;
			runner.runActions();
			// A null reply still resumes the script first, and then also runs the "httpfail"
			// script.
			if (data == null) {
				notifyFailure(runner);
			}
		}
	}
}
