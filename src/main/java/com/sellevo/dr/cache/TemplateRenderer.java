/*
 * Resolves placeholder expressions in template text against three per-instance sources: data model
 * maps, views registered by name, and device or SDK info. render scans a string for ${...}, @{...}
 * and #{...} bodies and hands each one to evaluate. evaluate picks resolveData, resolveViewValue
 * or resolveInfo by the marker character, or findView for 'v'. Keys are dot-separated paths: data
 * keys walk nested Maps, and view keys walk the view tree through self, parent and bind-key child
 * lookup. release cancels image loads and the timers held in timers.
 */
package com.sellevo.dr.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.config.DeviceInfo;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.sdk.DRSdkInterface;
import com.sellevo.dr.view.DRBindableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

/**
 * 模板渲染
 */
public class TemplateRenderer {
	/**
	 * Template nodes keyed by name; ViewLoader.onLoaded stores each parsed child node here.
	 */
	private Map templates = null;
	/**
	 * Root objects for '$' keys: the first key segment selects an entry and the remaining segments
	 * walk nested Maps.
	 */
	private Map dataModels = null;
	/**
	 * Views for '@' and 'v' keys when no source view is given; the first key segment names the
	 * starting view.
	 */
	private Map namedViews = null;
	private ImageLoader imageLoader = null;
	private DRSdkInterface sdkDelegate = null;
	/**
	 * Timers keyed by any object; release cancels every non-null value.
	 */
	private Map timers = new HashMap();


	public TemplateRenderer() {
		dataModels = new HashMap();
		templates = new HashMap();
		namedViews = new HashMap();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 解析数据模型变量
	 *
	 * @param key    变量名，格式类似 a.b.c ...
	 * @param source 查询的源，如果为null，则从数据模型 map 中查询
	 */
	private Object resolveData(String key, Object source) {
		// Each pass either consumes a segment (next becomes false) or advances index (next becomes
		// true). Example: dataModels {user:{name:"x"}} and key "user.name" take "user" from
		// dataModels, then "name" from that Map, and return "x". With a non-null source, the first
		// segment is looked up inside the source instead.
		String[] keys = key.split("\\.");
		int index = 0;
		boolean next = true;
		Object result = source;
		if (result == null) {
			result = dataModels.get(keys[0]);
			if (result == null)
				return null;
			next = false;
		}
		while (true) {
			if (!next) {
				index++;
				next = true;
				continue;
			}
			if (index < keys.length) {
				// A missing entry or a non-Map value before the last segment ends the walk with
				// null.
				if (result != null && result instanceof Map) {
					result = ((Map) result).get(keys[index]);
					next = false;
				} else {
					return null;
				}
			} else {
				return result;
			}
		}
	}

	/**
	 * Returns the first bindable child whose bind key equals key, or the first bindable child at
	 * all when key is "*". Views that are not DRBindableView are skipped, and null means no match.
	 */
	private static View findChildByName(String key, ArrayList views) {
		for (Iterator iter = views.iterator(); iter.hasNext(); ) {
			View child = (View) iter.next();
			if (child instanceof DRBindableView
					&& (key.equals("*") || key.equals(((DRBindableView) child).getBindKey()))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * 解析信息变量
	 */
	private static String resolveInfo(Context context, String key) {
		String[] keys = key.split("\\.");
		// A key made only of dots splits into no segments. An empty key splits into one empty
		// segment and falls to the last branch.
		if (keys.length == 0)
			return "";
		String protocol = keys[0];
		// Only the first two segments are used: "device" alone returns all device info and
		// "device.x" asks for entry x. "sdk" works the same way, and any other prefix gives an
		// empty string.
		if (protocol.equals("device")) {
			if (keys.length == 1)
				return DeviceInfo.getAll(context);
			else
				return DeviceInfo.get(keys[1], context);
		} else if (protocol.equals("sdk")) {
			if (keys.length == 1)
				return AppConfig.getSdkInfo();
			else
				return AppConfig.getSdkInfo(keys[1]);
		} else {
			return "";
		}
	}

	/**
	 * 获得指定 View，并从中获得需要查询的值
	 *
	 * @param key    变量名，格式类似 a.b.elemid1.elemid2
	 * @param source 查找的源 View
	 */
	private Object resolveViewValue(String key, View source) {
		// Walk rules: "self" stays, "parent" moves up, and any other segment picks a bindable
		// child by bind key. The current view must be a ViewGroup to search children and a
		// DRBindableView to give a value.
		String[] keys = key.split("\\.");
		int index = 0;
		View result = source;
		if (result == null) {
			String name = keys[0];
			result = (View) namedViews.get(name);
			if (result == null) {
				return null;
			}
			index++;
		}
		for (; index < keys.length; index++) {
			String name = keys[index];
			if ("self".equals(name)) {
				// nothing to do
			} else if ("parent".equals(name)) {
				// 父容器 
				result = (View) result.getParent();
			} else {
				// 获得子组件
				ArrayList childs = new ArrayList();
				for (int j = 0; j < ((ViewGroup) result).getChildCount(); j++) {
					childs.add(((ViewGroup) result).getChildAt(j));
				}
				// When no child matches and the current view's value is a Map, the rest of the key
				// from this segment on is resolved as a data path inside that Map. For
				// "form.user.name" with no child bound to "user", resolveData("user.name", value)
				// is returned. A non-Map value leaves the view unchanged and the walk moves on to
				// the next segment.
				View child = findChildByName(name, childs);
				if (child == null) {
					// 获得数据
					Object value = ((DRBindableView) result).getValue();
					if (value instanceof Map) {
						String[] array = (String[]) DRUtil.copyOfRange(keys, index, keys.length);
						String restKey = DRUtil.joinWithDots(array);
						return resolveData(restKey, ((DRBindableView) result).getValue());
					}
				} else {
					result = child;
				}
			}
		}
		if (result != null) {
			return ((DRBindableView) result).getValue();
		} else {
			return null;
		}
	}

	/**
	 * 获得指定 View
	 */
	public final View findView(String key, View source) {
		// Same walk as resolveViewValue, but it returns the view itself, and any unmatched child
		// segment returns null. "list.parent.*" starts at the view registered as "list", moves to
		// its parent and returns the parent's first bindable child.
		String[] keys = key.split("\\.");
		int index = 0;
		View result = source;
		if (result == null) {
			if (!key.contains(".")) {
				result = (View) namedViews.get(key);
			} else {
				result = (View) namedViews.get(keys[0]);
			}
			if (result == null) {
				return null;
			}
			index++;
		}
		for (; index < keys.length; index++) {
			String name = keys[index];
			if ("self".equals(name)) {
				continue;
			} else if ("parent".equals(name)) {
				// 父容器 
				result = (View) result.getParent();
			} else {
				// 获得子组件
				ArrayList childs = new ArrayList();
				for (int j = 0; j < ((ViewGroup) result).getChildCount(); j++) {
					childs.add(((ViewGroup) result).getChildAt(j));
				}
				View child = findChildByName(name, childs);
				if (child == null) {
					return null;
				} else {
					result = child;
				}
			}
		}
		if (result != null) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * 解析 SDK 信息
	 */
	private static Object resolveSdkValue(String key) {
		String[] keys = key.split("\\.");
		if (keys.length != 1 && keys.length != 2)
			return null;
		String protocol = keys[0];
		if (protocol.equals("sdk")) {
			if (keys.length == 1)
				return AppConfig.getSdkInfo();
			else
				return AppConfig.getSdkInfo(keys[1]);
		} else {
			return null;
		}
	}

	/**
	 * 解析变量表达式并返回值
	 *
	 * @param key    表达式主体 (不含协议部分)，不带 ${...}, @{...}, v{...}, #{...}
	 * @param method 解析方法. 解析模型变量用 '$' , 查找 View 值用 '@', v{...} 表达式用 'v', 获得设备与 SDK 信息用 '#'
	 */
	public final Object evaluate(String key, char method, View source) {
		// render only passes '$', '@' and '#', so 'v' is reached only by direct callers. '#' casts
		// this object to ViewLoader to get its Context, so it needs a ViewLoader instance.
		if (method == '$') {
			return resolveData(key, null);
		} else if (method == '@') {
			return resolveViewValue(key, source);
		} else if (method == '#') {
			return resolveInfo(((ViewLoader) this).getContext(), key);
		} else if (method == 'v') {
			return findView(key, source);
		} else
			return null;
	}

	/**
	 * 解析表达式，并返回值
	 *
	 * @param textTpl 带变量的文本表达式，如 styleid:${a.icon}
	 */
	public final String render(String textTpl, View source) {
		// cnt counts literal characters since lastIndex; they are copied out just before a
		// placeholder and again at the end.
		String result = "";
		int cnt = 0;
		int lastIndex = 0;
		for (int i = 0; i < textTpl.length(); i++) {
			char ch = textTpl.charAt(i);
			// A marker not followed by '{' is literal text. The body runs to the first '}', so
			// braces cannot nest.
			if (ch == '$' || ch == '@' || ch == '#') {
				if (i + 1 < textTpl.length() && textTpl.charAt(i + 1) == '{') {
					// append 原始文本
					if (cnt > 0) {
						result = result + textTpl.substring(lastIndex, lastIndex + cnt);
						lastIndex += cnt;
					}
					// 跳过标记符和 '{'
					i++;
					i++;
					String token = "";
					while (i < textTpl.length()) {
						char tmp = textTpl.charAt(i);
						if (tmp == '}') {
							// Example: "styleid:${a.icon}" with a = {icon:"x"} appends "styleid:",
							// evaluates "a.icon" and gives "styleid:x". A null value drops the
							// placeholder without output.
							Object tokenValue = evaluate(token, ch, source);
							if (tokenValue != null)
								result = result + tokenValue;
							lastIndex = i + 1;
							cnt = 0;
							break;
						}
						token = token + tmp;
						i++;
					}
				} else {
					cnt++;
				}
			} else {
				cnt++;
			}
		}
		// If no '}' closes a body, lastIndex still points at the marker, so unclosed text such as
		// "${abc" is appended verbatim here.
		if (lastIndex < textTpl.length()) {
			// append 原始文本
			result = result + textTpl.substring(lastIndex);
		}
		return result;
	}

	public final ImageLoader getImageLoader() {
		return imageLoader;
	}

	private void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * Returns the live map, so entries that callers put in are seen by later '$' lookups.
	 */
	public final Map getDataModels() {
		return dataModels;
	}

	private void setDataModels(Map dataModels) {
		this.dataModels = dataModels;
	}

	public final Map getTemplates() {
		return templates;
	}

	private void setTemplates(Map templates) {
		this.templates = templates;
	}

	public final Map getNamedViews() {
		return namedViews;
	}

	private void setNamedViews(Map namedViews) {
		this.namedViews = namedViews;
	}

	public final DRSdkInterface getSdkDelegate() {
		return sdkDelegate;
	}

	public final void setSdkDelegate(DRSdkInterface sdkDelegate) {
		this.sdkDelegate = sdkDelegate;
	}

	public final Map getTimers() {
		return timers;
	}

	private void setTimers(Map timers) {
		this.timers = timers;
	}

	/**
	 * 资源释放
	 */
	public final void release() {
		// Cancels pending image loads first, then each non-null timer in timers.
		imageLoader.cancelAll();
		for (Iterator iter = timers.keySet().iterator(); iter.hasNext(); ) {
			Timer timer = (Timer) timers.get(iter.next());
			if (timer != null)
				timer.cancel();
		}
	}
}
