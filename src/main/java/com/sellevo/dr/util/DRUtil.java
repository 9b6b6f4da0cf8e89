/*
 * Helpers for an SDK that builds its screens from node descriptions. The layout helpers resolve
 * fractional or scaled rects against a parent and apply them as RelativeLayout margins. Other
 * helpers draw sliced or tiled bitmap backgrounds, style views, and store an ActionRunner per
 * event name in each view's data map so the fire and rotation helpers can restart them later. The
 * rest turns JSON text into nested Maps and Lists, checks cache timestamps kept in ConfigStore,
 * and queries the device for installed, foreground or running apps, services, screen and keyguard
 * state. Every member is static; the shared state is the id counter and two system services cached
 * on first use.
 */
package com.sellevo.dr.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.model.AdInfo;
import com.sellevo.dr.model.InstalledApp;
import com.sellevo.dr.pkg.AppInstaller;
import com.sellevo.dr.sdk.DRInitListener;
import com.sellevo.dr.sdk.DRService;
import com.sellevo.dr.sdk.ProcessService;
import com.sellevo.dr.cache2.ConfigStore;
import com.sellevo.dr.cache2.DiskCache;
import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.view.DRBindableView;
import com.sellevo.dr.view.PullRefreshListView;
import com.sellevo.dr.view.assist.Background;
import com.sellevo.dr.view.assist.TextureMode;
import com.sellevo.dr.view.assist.TextureRegion;
import com.sellevo.dr.view.assist.ViewClickBinder;
import com.sellevo.dr.view.assist.ViewNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DRUtil {

	private static int flagOne = 1;
	private static int flagZero = 0;
	/**
	 * Log tag used by parseJson and by the launch helpers.
	 */
	private static String TAG = "DRUtil";
	/**
	 * Backing value for nextId. It starts at 1 and only changes through compare-and-set, so
	 * concurrent callers never get the same value in one pass of the cycle.
	 */
	private static final AtomicInteger idCounter = new AtomicInteger(1);

	/**
	 * Filled in on the first call to isKeyguardLocked or isScreenOn, from that caller's context,
	 * and reused afterwards.
	 */
	private static KeyguardManager keyguardManager;
	private static PowerManager powerManager;

	/**
	 * Each field is read the same way: a value above 1 or below -1 is an absolute length
	 * multiplied by DRConfig.scale, and a value from -1 to 1 (ends included) is a fraction of the
	 * parent. Exactly 1.0 is the whole parent, while 2 means 2 * scale. With a parent 400 wide,
	 * x=0.25 resolves to 100 and width=-0.1 resolves to -40. The result is relative to the parent
	 * (it is applied as margins inside it), so the parent's own x and y are not added.
	 */
	public static DRRect resolveRect(DRRect parent, DRRect drRect, boolean center) {

		// A new rect is built and returned; neither parent nor drRect is modified.
		DRRect retVal = new DRRect();

		// Worked case with DRConfig.scale 2 and a parent 400 wide: x=10 lies outside -1..1 and
		// gives 20, while x=0.5 gives 200.
		if (drRect.x < -1.0f || drRect.x > 1.0f) {
			retVal.x = drRect.x * DRConfig.scale;
		} else {
			retVal.x = drRect.x * parent.width;
		}

		if (drRect.y < -1.0f || drRect.y > 1.0f) {
			retVal.y = drRect.y * DRConfig.scale;
		} else {
			retVal.y = drRect.y * parent.height;
		}

		if (drRect.width < -1.0f || drRect.width > 1.0f) {
			retVal.width = drRect.width * DRConfig.scale;
		} else {
			retVal.width = parent.width * drRect.width;
		}

		if (drRect.height < -1.0f || drRect.height > 1.0f) {
			retVal.height = drRect.height * DRConfig.scale;
		} else {
			retVal.height = parent.height * drRect.height;
		}

		// A result below zero is taken from the far edge. With a parent 400 wide, x=-0.25 gives
		// -100, which becomes 400 - 100 = 300.
		if (retVal.x < 0) {
			retVal.x = parent.width + retVal.x;
		}

		if (retVal.y < 0) {
			retVal.y = parent.height + retVal.y;
		}

		// A negative size means the parent size minus that amount, so width=-0.1 of a parent 400
		// wide ends as 360.
		if (retVal.width < 0) {
			retVal.width = parent.width + retVal.width;
		}

		if (retVal.height < 0) {
			retVal.height = parent.height + retVal.height;
		}

		// Centering runs after the far-edge step and pulls the origin back by half the size, so x
		// and y name the centre. With x=100 and width=50, x becomes 75.
		if (center) {
			retVal.x -= retVal.width / 2;
			retVal.y -= retVal.height / 2;
		}

		return retVal;
	}

	/**
	 * Draws the bitmap as three or nine slices so the edges keep their size and only the inner
	 * part stretches. Each slice is drawn once from a source crop into a destination card. The
	 * loop mode tiles the bitmap over the rect, and the plain mode stretches all of it over the rect.
	 */
	public static void drawTextureRegion(Background background, Canvas canvas, DRRect rect, Bitmap bitmap) {
		// Source sizes come from the bitmap's pixels, and destination sizes from rect's width and
		// height.
		Size sizeOfTexture = sizeOf(bitmap);
		TextureRegion texture = background.getRegion();
		Size sizeOfDest = new Size(rect.width, rect.height);
		TextureRegion virtualTexture = new TextureRegion(texture);

		// Horizontal mode scales the left and right caps by destination height over bitmap height,
		// so the caps keep their aspect. With a bitmap 30 tall, caps 10 wide and a rect 60 tall,
		// each cap draws 20 wide and the middle takes the rest of the width.
		if (texture.mode == TextureMode.DRTextureHorizontal) {
			//水平拉伸

			virtualTexture.left = texture.left * (sizeOfDest.height / sizeOfTexture.height);
			virtualTexture.right = texture.right * (sizeOfDest.height / sizeOfTexture.height);

			// Crops are in bitmap pixels and cards are in destination pixels. In this branch and
			// the next two, every card starts at 0,0 of the canvas rather than at rect.x and
			// rect.y.
			DRRect leftCrop = new DRRect(0, 0, texture.left, sizeOfTexture.height);
			DRRect leftCard = new DRRect(0, 0, virtualTexture.left, sizeOfDest.height);

			DRRect middleCrop = new DRRect(texture.left, 0, sizeOfTexture.width - texture.left - texture.right, sizeOfTexture.height);
			// The middle card gets the destination width minus both scaled caps. A rect narrower
			// than the two caps gives a negative middle width.
			DRRect middleCard = new DRRect(virtualTexture.left, 0, sizeOfDest.width - virtualTexture.left - virtualTexture.right, sizeOfDest.height);

			DRRect rightCrop = new DRRect(sizeOfTexture.width - texture.right, 0, texture.right, sizeOfTexture.height);
			DRRect rightCard = new DRRect(sizeOfDest.width - virtualTexture.right, 0, virtualTexture.right, sizeOfDest.height);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			//left
			canvas.drawBitmap(bitmap, leftCrop.toRect(), leftCard.toRect(), paint);
			//middle
			canvas.drawBitmap(bitmap, middleCrop.toRect(), middleCard.toRect(), paint);
			//right
			canvas.drawBitmap(bitmap, rightCrop.toRect(), rightCard.toRect(), paint);

		} else if (texture.mode == TextureMode.DRTextureVertical) {
			//垂直拉伸
			// The vertical caps are scaled by the width ratio, as the horizontal ones by the height.
			virtualTexture.top = texture.top * (sizeOfDest.width / sizeOfTexture.width);
			virtualTexture.bottom = texture.bottom * (sizeOfDest.width / sizeOfTexture.width);

			// This is the same three-slice layout turned on its side: the top, middle and bottom
			// strips each span the full width.
			DRRect topCrop = new DRRect(0, 0, sizeOfTexture.width, texture.top);
			DRRect topCard = new DRRect(0, 0, sizeOfDest.width, virtualTexture.top);

			DRRect middleCrop = new DRRect(0, texture.top, sizeOfTexture.width, sizeOfTexture.height - texture.top - texture.bottom);
			DRRect middleCard = new DRRect(0, virtualTexture.top, sizeOfDest.width, sizeOfDest.height - virtualTexture.top - virtualTexture.bottom);

			DRRect bottomCrop = new DRRect(0, sizeOfTexture.height - texture.bottom, sizeOfTexture.width, texture.bottom);
			DRRect bottomCard = new DRRect(0, sizeOfDest.height - virtualTexture.bottom, sizeOfDest.width, virtualTexture.bottom);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			//top
			canvas.drawBitmap(bitmap, topCrop.toRect(), topCard.toRect(), paint);
			//middle
			canvas.drawBitmap(bitmap, middleCrop.toRect(), middleCard.toRect(), paint);
			//bottom
			canvas.drawBitmap(bitmap, bottomCrop.toRect(), bottomCard.toRect(), paint);

		} else if (texture.mode == TextureMode.DRTextureFull) {

			//左上角纹理
			DRRect lt1 = new DRRect(0, 0, texture.left, texture.top);
			// In this branch virtualTexture is not rescaled, so the corner cards use the insets
			// taken from the region. Only the edge strips and the centre stretch.
			DRRect lt2 = new DRRect(0, 0, virtualTexture.left, virtualTexture.top);
			//上方中间纹理
			int w1 = (int) (sizeOfTexture.width - texture.left - texture.right);
			int w2 = (int) (sizeOfDest.width - virtualTexture.left - virtualTexture.right);
			DRRect t1 = new DRRect(texture.left, 0, w1, texture.top);
			DRRect t2 = new DRRect(virtualTexture.left, 0, w2, virtualTexture.top);

			//右上角纹理
			DRRect rt1 = new DRRect(sizeOfTexture.width - texture.right, 0, texture.right, texture.top);
			DRRect rt2 = new DRRect(sizeOfDest.width - virtualTexture.right, 0, virtualTexture.right, virtualTexture.top);

			int h1 = (int) (sizeOfTexture.height - texture.top - texture.bottom);
			int h2 = (int) (sizeOfDest.height - virtualTexture.top - virtualTexture.bottom);
			DRRect l1 = new DRRect(0, texture.top, texture.left, h1);
			DRRect l2 = new DRRect(0, virtualTexture.top, virtualTexture.left, h2);

			//中间的纹理
			DRRect c1 = new DRRect(texture.left, texture.top, w1, h1);
			DRRect c2 = new DRRect(virtualTexture.left, virtualTexture.top, w2, h2);

			// The right column starts at left + w1. This equals bitmap width minus right, up to
			// the truncation applied to w1.
			DRRect r1 = new DRRect(texture.left + w1, texture.top, texture.right, h1);
			DRRect r2 = new DRRect(virtualTexture.left + w2, virtualTexture.top, virtualTexture.right, h2);

			DRRect lb1 = new DRRect(0, sizeOfTexture.height - texture.bottom, texture.left, texture.bottom);
			DRRect lb2 = new DRRect(0, sizeOfDest.height - virtualTexture.bottom, virtualTexture.left, virtualTexture.bottom);

			DRRect b1 = new DRRect(texture.left, sizeOfTexture.height - texture.bottom, sizeOfTexture.width - texture.left - texture.right, texture.bottom);
			DRRect b2 = new DRRect(virtualTexture.left, sizeOfDest.height - virtualTexture.bottom, sizeOfDest.width - virtualTexture.left - virtualTexture.right, virtualTexture.bottom);

			DRRect rb1 = new DRRect(sizeOfTexture.width - texture.right, sizeOfTexture.height - texture.bottom, texture.right, texture.bottom);
			DRRect rb2 = new DRRect(sizeOfDest.width - virtualTexture.right, sizeOfDest.height - virtualTexture.bottom, virtualTexture.right, virtualTexture.bottom);

			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// The nine slices are drawn row by row: top row, middle row, then bottom row.
			canvas.drawBitmap(bitmap, lt1.toRect(), lt2.toRect(), paint);
			canvas.drawBitmap(bitmap, t1.toRect(), t2.toRect(), paint);
			canvas.drawBitmap(bitmap, rt1.toRect(), rt2.toRect(), paint);

			canvas.drawBitmap(bitmap, l1.toRect(), l2.toRect(), paint);
			canvas.drawBitmap(bitmap, c1.toRect(), c2.toRect(), paint);
			canvas.drawBitmap(bitmap, r1.toRect(), r2.toRect(), paint);

			canvas.drawBitmap(bitmap, lb1.toRect(), lb2.toRect(), paint);
			canvas.drawBitmap(bitmap, b1.toRect(), b2.toRect(), paint);
			canvas.drawBitmap(bitmap, rb1.toRect(), rb2.toRect(), paint);

		} else if (texture.mode == TextureMode.DRTextureLoop) {
			// The bitmap is repeated at its own size from the rect's corner.
			Paint paint = new Paint();
			// A null source rect draws the whole bitmap. The tiles in the last column and row are
			// drawn at full size, so they can reach past rect's width and height.
			for (float y = 0; y < sizeOfDest.height; y += sizeOfTexture.height) {
				for (float x = 0; x < sizeOfDest.width; x += sizeOfTexture.width) {
					DRRect tile = new DRRect(rect.x + x, rect.y + y, sizeOfTexture.width, sizeOfTexture.height);
					canvas.drawBitmap(bitmap, null, tile.toRect(), paint);
				}
			}
		} else {
			// Any mode that matches none of the constants stretches the whole bitmap into rect,
			// and here rect's own x and y are used as the offset.
			Paint paint = new Paint();
			canvas.drawBitmap(bitmap, new Rect(0, 0, (int) sizeOfTexture.width, (int) sizeOfTexture.height), rect.toRect(), paint);
		}
	}

	private static Size sizeOf(Bitmap bitmap) {
		Size size = new Size(bitmap.getWidth(), bitmap.getHeight());
		return size;
	}

	/**
	 * Shrinks rect in place and returns the same object. The x and y insets move the origin inward
	 * and cut the size, while the width and height insets cut the far side only. Rect 0,0,100,50
	 * with inset 5,5,5,5 becomes 5,5,90,40.
	 */
	private static DRRect applyInsets(DRRect inset, DRRect rect) {
		if (inset.x != 0) {
			rect.x += inset.x;
			rect.width -= inset.x;
		}
		if (inset.y != 0) {
			rect.y += inset.y;
			rect.height -= inset.y;
		}
		if (inset.width != 0) {
			rect.width -= inset.width;
		}
		if (inset.height != 0) {
			rect.height -= inset.height;
		}
		return rect;
	}

	/**
	 * The view must also be a DRBindableView, or the cast throws ClassCastException.
	 */
	public static void applyStyle(View view, ViewNode node) {
		DRBindableView bindableView = (DRBindableView) view;
		// A missing background or a color of 0 sets the background to transparent.
		if (node.getBackground() != null && node.getBackground().getColor() != 0) {
			view.setBackgroundColor((int) node.getBackground().getColor());
		} else {
			view.setBackgroundColor(0);
		}

		// A radius or a non-zero border color replaces the plain color with a GradientDrawable
		// that holds the fill, corner radius and stroke together. A radius with no border gives a
		// stroke of width 0 and color 0.
		if (node.getRadius() != 0 || (node.getBorder() != null && node.getBorder().getColor() != 0)) {

			int lineWidth = 0;
			int radius = node.getRadius();
			int color = 0;
			if (node.getBorder() != null)
				lineWidth = node.getBorder().getWidth();
			if (node.getBorder() != null) {
				color = (int) node.getBorder().getColor();
			}
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(radius);
			gd.setStroke(lineWidth, color);
			// The fill repeats the background color because setBackgroundDrawable replaces the
			// color set above.
			gd.setColor(node.getBackground() != null ? (int) node.getBackground().getColor() : 0);
			view.setBackgroundDrawable(gd);

		}

		// A fresh data map is installed, which drops any runners from an earlier call. Each event
		// name then maps to an ActionRunner built from its config list.
		if (node.getEvents() != null && node.getEvents().size() > 0) {
			bindableView.setDataMap(new HashMap<String, Object>());
			ViewClickBinder.getInstance();
			Map<String, ArrayList<String>> clickEvents = node.getEvents();
			Set<String> keySet = clickEvents.keySet();
			for (String eventCode : keySet) {
				ArrayList<String> eventConfig = clickEvents.get(eventCode);
				ActionRunner actionRunner = ActionRunner.create((View) bindableView, eventConfig);
				bindableView.getDataMap().put(eventCode, actionRunner);
				// Only the click event also gets a listener bound. Other names, such as load,
				// viewload, vscreen and hscreen, are looked up later by the fire and rotation
				// helpers.
				if (eventCode.equals("click")) {
					ViewClickBinder.bindClick(view);
				}
			}
		}
	}

	/**
	 * Returns 1 for landscape, 0 for portrait and -1 otherwise.
	 */
	public static int getOrientation(Context context) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 1;
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return 0;
		}
		return -1;
	}

	/**
	 * In portrait this restarts the vscreen runner, and in landscape the hscreen runner;
	 * orientation -1 restarts neither. The renderer must be a ViewLoader, because its context
	 * supplies the orientation.
	 */
	public static void notifyOrientationChanged(View view) {
		DRBindableView bindableView = (DRBindableView) view;
		ViewLoader viewLoader = (ViewLoader) bindableView.getRenderer();
		int orientation = getOrientation(viewLoader.getContext());
		if (bindableView.getDataMap() != null&&orientation==0) {
			ActionRunner actionRunner = (ActionRunner) bindableView.getDataMap().get("vscreen");
			if (actionRunner != null) {
				actionRunner.restart();
			}
		}
		if (bindableView.getDataMap() != null&&orientation==1) {
			ActionRunner actionRunner = (ActionRunner) bindableView.getDataMap().get("hscreen");
			if (actionRunner != null) {
				actionRunner.restart();
			}
		}
		// Only direct children are visited here, each asked to applyLayout.
		if (bindableView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) bindableView).getChildCount(); i++) {
				View childView = ((ViewGroup) bindableView).getChildAt(i);
				if (childView instanceof DRBindableView) {
					((DRBindableView) childView).applyLayout();
				}
			}
		}
	}

	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection and converts it
	 * to pixels. Any failure along the way, such as the class or field being absent, leaves 0.
	 */
	private static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			// 取不到时返回0
		}

		return statusBarHeight;
	}

	/**
	 * Sets the bounds of each direct DRBindableView child from its style margin, resolved against
	 * a fresh copy of this view's bounds. Children that are not DRBindableView are skipped.
	 */
	public static void layoutChildren(DRBindableView bindView) {
		if (bindView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) bindView).getChildCount(); i++) {
				View childView = ((ViewGroup) bindView).getChildAt(i);
				if (childView instanceof DRBindableView) {
					DRRect parentRect = DRRect.copy(bindView.getBounds());
					DRRect rect = ((DRBindableView) childView).getStyle().getMargin();
					// The child's isCenter() flag decides whether the margin origin is a corner or a centre.
					DRRect resolvedRect = resolveRect(parentRect, rect, ((DRBindableView) childView).getStyle().isCenter());
					((DRBindableView) childView).setBounds(resolvedRect);
				}
			}
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * On API 17 and above, getRealMetrics reports the full display size including system bars.
	 * Older versions fall back to getDisplayMetrics.
	 */
	public static DisplayMetrics getRealDisplayMetrics(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
			return displayMetrics;
		}
		return getDisplayMetrics(context);
	}

	/**
	 * Uses the plain metrics rather than the real ones, with the origin at 0,0.
	 */
	public static DRRect getScreenRect(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		DRRect drRect = new DRRect(0, 0, dm.widthPixels, dm.heightPixels);
		return drRect;
	}

	/**
	 * Restarts the viewload runner if applyStyle registered one. A view styled without events has
	 * a null map, and nothing happens.
	 */
	public static void fireViewLoad(View view) {
		DRBindableView bindView = (DRBindableView) view;
		if (bindView.getDataMap() != null) {
			ActionRunner actionRunner = (ActionRunner) bindView.getDataMap().get("viewload");
			if (actionRunner != null)
				actionRunner.restart();
		}
	}

	/**
	 * Unlike fireViewLoad, this reads the data map without a null check. The view must already
	 * have a map set, or the call throws NullPointerException.
	 */
	public static void fireLoad(View view) {
		DRBindableView bindView = (DRBindableView) view;
		ActionRunner actionRunner = (ActionRunner) bindView.getDataMap().get("load");

		if (actionRunner != null)
			actionRunner.restart();
	}

	/**
	 * Salts the id with the app key, then applies h*33 - 6 + char for each char in 64-bit
	 * arithmetic, which wraps silently and can go negative. A salted string of just 'a' (97) gives
	 * 0*33 - 6 + 97 = 91.
	 */
	public static String hashId(String idString) {
		String saltedString = idString + AppConfig.getAppKey();
		long h = 0;
		int len = saltedString.length();

		for (int i = 0; i < len; i++) {
			h = (h << 5) + h - 6 + saltedString.charAt(i);
		}

		return String.valueOf(h);
	}

	/**
	 * Uses the same recurrence seeded with 528 instead of 0, so the same input hashes differently.
	 * A salted string of just 'a' gives 528*33 - 6 + 97 = 17515.
	 */
	private static String hashIdAlt(String idString) {
		String saltedString = idString + AppConfig.getAppKey();
		long h = 33 * 16;
		int len = saltedString.length();

		for (int i = 0; i < len; i++) {
			h = (h << 5) + h - 6 + saltedString.charAt(i);
		}

		return String.valueOf(h);
	}

	/**
	 * Text whose first non-blank char is '[' becomes a List; anything else is parsed as an object
	 * into a Map. Empty, blank or 'null' input returns null, and so does malformed text once the
	 * error is logged.
	 */
	public static Object parseJson(Object obj) {
		Object retVal = null;
		if (isEmpty(obj)) {
			return null;
		}

		try {
			// isEmpty has already rejected blank text, so after trim there is always a char at
			// index 0.
			if (obj.toString().trim().charAt(0) == '[') {
				retVal = jsonArrayToList(new JSONArray(obj.toString()));
			} else {
				retVal = jsonObjectToMap(new JSONObject(obj.toString()));
			}
		} catch (JSONException e) {
			Logger.error(TAG, "描述文件解析失败，原因：" + Log.getStackTraceString(e));
		}

		return retVal;
	}

	/**
	 * Walks the keys and recurses into nested arrays and objects, so only leaf values remain.
	 * JSONObject.NULL leaves are stored as they are.
	 */
	private static Map jsonObjectToMap(JSONObject jsonObj) {
		Map retMap = new HashMap();
		Iterator each = jsonObj.keys();

		while (each.hasNext()) {
			String key = (String) each.next();
			Object val = jsonObj.opt(key);

			if (val instanceof JSONArray) {
				retMap.put(key, jsonArrayToList((JSONArray) val));
			} else if (val instanceof JSONObject) {
				retMap.put(key, jsonObjectToMap((JSONObject) val));
			} else {
				retMap.put(key, val);
			}
		}

		return retMap;
	}

	/**
	 * Applies the same conversion to arrays and keeps their element order.
	 */
	private static List jsonArrayToList(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			Object val = array.opt(i);
			if (val instanceof JSONArray) {
				list.add(jsonArrayToList((JSONArray) val));
			} else if (val instanceof JSONObject) {
				list.add(jsonObjectToMap((JSONObject) val));
			} else {
				list.add(val);
			}
		}
		return list;
	}

	/**
	 * Returns a new list running from startIndex to the end. When startIndex is at or past the
	 * size it returns null, not an empty list. With size 3, start 3 gives null and start 1 gives
	 * elements 1 and 2.
	 */
	public static ArrayList subList(ArrayList source, int startIndex) {
		if (source.size() <= startIndex) {
			return null;
		}

		ArrayList retVal = new ArrayList();
		for (int i = startIndex; i < source.size(); i++) {
			retVal.add(source.get(i));
		}
		return retVal;
	}

	/**
	 * Swaps the current params for AbsListView.LayoutParams with the same width and height, which
	 * drops margins and any other fields. The view must already have params.
	 */
	public static void resetLayoutParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(lp.width, lp.height);
		view.setLayoutParams(listParams);

	}

	/**
	 * The margins become the origin, so the view's params must be MarginLayoutParams. The other
	 * fields come from the DRRect constructor that takes the params object.
	 */
	public static DRRect getRelativeRect(View view) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		DRRect rect = new DRRect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams);
		return rect;
	}

	/**
	 * The rect's x and y become the left and top margins. A width or height that truncates to 0
	 * means WRAP_CONTENT, so 0.7 also wraps. Replacing the params drops any RelativeLayout rules
	 * set earlier.
	 */
	public static void applyBounds(View view, DRRect rect) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) rect.width == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT
				: (int) rect.width, (int) rect.height == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : (int) rect.height);

		layoutParams.leftMargin = (int) rect.x;
		layoutParams.topMargin = (int) rect.y;

		view.setLayoutParams(layoutParams);
	}

	/**
	 * Any char in delimiters separates tokens, and empty tokens are skipped. Splitting 'a,,b;c' on
	 * ',;' gives a, b and c.
	 */
	public static String[] splitString(String string, String delimiters) {
		StringTokenizer stringTokenizer = new StringTokenizer(string, delimiters);

		String[] ss = new String[stringTokenizer.countTokens()];
		int i = 0;
		while (stringTokenizer.hasMoreTokens()) {
			ss[i++] = stringTokenizer.nextToken();
		}
		return ss;
	}

	/**
	 * The result has end - start slots of the original's component type, and slots past the source
	 * end stay null. Copying [a,b,c] from 1 to 5 gives [b,c,null,null]. start > end throws
	 * IllegalArgumentException, and a start outside 0..length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Object[] copyOfRange(Object[] original, int start, int end) {
		int originalLength = original.length;
		if (start > end)
			throw new IllegalArgumentException();
		if (start < 0 || start > originalLength)
			throw new ArrayIndexOutOfBoundsException();
		int resultLength = end - start;
		int copyLength = Math.min(resultLength, originalLength - start);
		Object[] result = (Object[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}

	/**
	 * A dot is appended after every element and the last one is cut off, so [a,b] gives 'a.b' and
	 * an empty array gives ''. A null element throws.
	 */
	public static String joinWithDots(Object[] strs) {
		String result = "";
		for (Object s : strs) {
			result += s.toString() + '.';
		}
		if (strs.length != 0)
			result = result.substring(0, result.length() - 1);
		return result;
	}

	/**
	 * Returns true for null, for text that is empty or only whitespace, and for the literal
	 * 'null', so a value holding 'null' counts as missing. It tests toString, so any object can be
	 * passed.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null || obj.toString().length() == 0 || "null".equals(obj.toString())
				|| "".equals(obj.toString().trim())) {
			return true;
		}
		return false;
	}

	/**
	 * Toast needs a thread with a Looper, so call this from the main thread or a looper thread.
	 */
	public static void showToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Image keys use the 'time' property and DRConfig.imageExpireTime. Other keys use a time
	 * property scoped to the unique id and the interval stored under modify_time, which defaults
	 * to 60000 ms. A missing timestamp counts as expired. With a 60000 ms interval, a time stored
	 * 61000 ms ago is expired and one stored 59000 ms ago is not.
	 */
	public static boolean isCacheExpired(String key) {
		boolean isExpired = false;
		String timeStr;
		long expireTime;
		ConfigStore store = ConfigStore.getInstance();

		if (DRUtil.isImageUrl(key)) {
			timeStr = store.readProperty(key, "time");
			expireTime = DRConfig.imageExpireTime;
		} else {
			timeStr = store.readProperty(key, "time_" + AppConfig.getUniqueId());
			String intervalStr = store.readProperty("modify_time", "modify_time_space");
			if (DRUtil.isEmpty(intervalStr)) {
				intervalStr = 60 * 1000 + "";
			}
			// A stored interval or timestamp that is not numeric throws NumberFormatException.
			expireTime = Long.parseLong(intervalStr);
		}

		if (DRUtil.isEmpty(timeStr)) {
			isExpired = true;
		} else {
			Long time = Long.valueOf(timeStr);
			long current = System.currentTimeMillis();

			if ((current - time) > expireTime) {
				isExpired = true;
			}
		}

		return isExpired;
	}

	/**
	 * Returns true only when the app's process name equals its package name. An app that declares
	 * a different process name reports false.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (isEmpty(packageName)) {
			return false;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);

			if (info.processName.equals(packageName)) {

				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Checks installation first, then starts the package's launcher intent in a new task so a
	 * non-activity context can call it. A package with no launch intent is logged and skipped.
	 */
	public static void launchApp(Context context, String packageName) {
		if (!isAppInstalled(context, packageName)) {
			showToast(context, "应用不存在，请重新安装！");
			return;
		}
		PackageManager packageManager = context.getPackageManager();
		// 直接启动
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Logger.debug(TAG, "APP not found!");
			return;
		}
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Works like launchApp, but adds NEW_TASK only when the context is a Service, and afterwards
	 * starts ProcessService with the ad. adInfo must be non-null, since its packageName is read
	 * first.
	 */
	public static void launchAppWithAd(Context context, AdInfo adInfo) {
		if (!isAppInstalled(context, adInfo.packageName)) {
			showToast(context, "应用不存在，请重新安装！");
			return;
		}
		PackageManager packageManager = context.getPackageManager();
		// 直接启动
		Intent intent = packageManager.getLaunchIntentForPackage(adInfo.packageName);
		if (intent == null) {
			Logger.debug(TAG, "APP not found!");
			return;
		}
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 如果当前运行的页面没有activity，则加上flag
		if (context instanceof Service) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);

		startProcessService(context, adInfo);

	}

	/**
	 * Returns true when there is an active network that reports itself available. It does not
	 * check that the network actually reaches a server.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Lower-cases the whole URL and returns the part before the first '?'. It returns null when
	 * nothing follows the '?' or there is no '?' at all. 'A/b?x=1' gives 'a/b'.
	 */
	private static String getUrlPath(String url) {
		String res = null;
		url = url.trim().toLowerCase(Locale.getDefault());
		String[] a = url.split("[?]");
		if (url.length() > 0 && a.length > 1 && a[0] != null) {
			res = a[0];
		}
		return res;
	}

	/**
	 * Returns the text between the first and second '?' and drops anything after a second '?', so
	 * 'a?b?c' gives 'b'.
	 */
	private static String getUrlQuery(String url) {
		String res = null;
		url = url.trim().toLowerCase(Locale.getDefault());
		String[] a = url.split("[?]");
		if (url.length() > 1 && a.length > 1 && a[1] != null) {
			res = a[1];
		}
		return res;
	}

	/**
	 * Parses the lower-cased query into key-value pairs, so 'x=1&y=2' gives x to 1 and y to 2.
	 * 'a=b=c' keeps a to b. A bare key with no '=' is dropped, and only an empty segment maps ''
	 * to ''.
	 */
	private static Map parseQueryParams(String url) {
		Map map = new HashMap();
		String s = null;
		url = url.trim().toLowerCase(Locale.getDefault());
		String[] b = url.split("[?]");
		if (url.length() > 1 && b.length > 1 && b[1] != null) {
			s = b[1];
		}
		if (s == null) {
			return map;
		}
		String[] c = s.split("[&]");
		for (String s2 : c) {
			String[] arr = s2.split("[=]");
			if (arr.length > 1) {
				map.put(arr[0], arr[1]);
			} else {
				if ("".equals(arr[0])) {
					map.put(arr[0], "");
				}
			}
		}
		return map;
	}

	/**
	 * Keeps only packages without FLAG_SYSTEM, so preinstalled system apps are left out.
	 */
	public static List getInstalledPackageNames(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		List<String> names = new ArrayList<String>();

		for (PackageInfo app : packages) {
			// 不获取系统应用
			if ((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				names.add(app.applicationInfo.packageName);
			}
		}

		return names;
	}

	/**
	 * Joins non-empty names with '$', so [a, '', b] gives 'a$b'. It removes the first '' entry
	 * from the caller's list itself. A list holding only blank names leaves the builder empty, and
	 * substring(1) then throws.
	 */
	public static String joinPackages(List names) {
		if (names == null || names.isEmpty()) {
			return "";
		}
		names.remove("");
		StringBuilder builder = new StringBuilder();
		for (Object s : names) {
			if (!isEmpty(s)) {
				builder.append("$").append(s);
			}
		}
		return builder.toString().substring(1);
	}

	/**
	 * DRConfig.sdkVersion picks the method: running tasks up to API 20, then a scan for a
	 * foreground process. If that yields nothing, usage stats are tried. If the result is still
	 * empty, this returns true when packageName appears among the apps AppInstaller reports.
	 */
	public static boolean isAppForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String runningPackage = null;
		if (DRConfig.sdkVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			runningPackage = runningTasks.get(0).topActivity.getPackageName();
		} else {
			runningPackage = getImportantProcessName(am);
		}

		if (isEmpty(runningPackage)) {
			if (hasUsageAccess(context)) {
				runningPackage = getUsageStatsPackage(context);
			}

			if (isEmpty(runningPackage)) {
				List<InstalledApp> installedApps = AppInstaller.getInstalledApps(context);

				if (!installedApps.isEmpty()) {
					for (InstalledApp app : installedApps) {
						if (!isEmpty(app.getPackageName()) && packageName.equals(app.getPackageName())) {
							return true;
						}
					}
				}
			}
		}
		if (packageName.equals(runningPackage)) {
			return true;
		}
		return false;
	}

	/**
	 * Runs a BackgroundTask for the command on a new thread; nothing waits for it or keeps the
	 * thread.
	 */
	private static void runInBackground(Context context, String command) {
		Thread thread = new Thread(new BackgroundTask(context, command));
		thread.start();
	}

	/**
	 * Uses the same detection as isAppForeground without the installed-app fallback. The result is
	 * null when nothing is found and the usage access settings screen does not exist.
	 */
	public static String getForegroundPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String runningPackage = null;
		if (DRConfig.sdkVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			runningPackage = runningTasks.get(0).topActivity.getPackageName();
		} else {
			runningPackage = getImportantProcessName(am);
		}

		if (isEmpty(runningPackage)) {
			if (hasUsageAccess(context)) {
				runningPackage = getUsageStatsPackage(context);
			} else {
				runningPackage = null;
			}
		}

		return runningPackage;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	private static String getUsageStatsPackage(Context context) {
		UsageStatsManager usageManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long t = System.currentTimeMillis();
		long tt = t - 1000 * 60 * 30;
		long ttt = t + 1000 * 60 * 30;
		List<UsageStats> usageStats = usageManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, tt, ttt);
		if (usageStats == null || usageStats.isEmpty()) {
			return null;
		}
		SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
		for (UsageStats usageStat : usageStats) {
			runningTask.put(usageStat.getLastTimeUsed(), usageStat);
		}
		if (runningTask.isEmpty()) {
			return null;
		}

		return runningTask.get(runningTask.lastKey()).getPackageName();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static boolean hasUsageAccess(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * This is the first step of getForegroundPackage on its own, with no usage stats fallback.
	 */
	private static String getTopPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String runningPackage = null;
		if (DRConfig.sdkVersion <= Build.VERSION_CODES.KITKAT_WATCH) {
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
			runningPackage = runningTasks.get(0).topActivity.getPackageName();
		} else {
			runningPackage = getImportantProcessName(am);
		}
		return runningPackage;
	}

	/**
	 * A list of one process or fewer gives "", and no foreground match gives null.
	 * Callers test both with isEmpty.
	 */
	private static String getImportantProcessName(ActivityManager am) {
		String pkg = null;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null || processes.size() <= 1) {
			return "";
		}
		// The first process at IMPORTANCE_FOREGROUND wins. Its process name is returned, which
		// differs from the package name for apps that use a custom process name.
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				pkg = info.processName;
				break;
			}
		}

		return pkg;
	}

	/**
	 * 获取进程是否存在
	 */
	private static boolean isProcessRunning(String processName) {
		// Runs ps and compares the last space-separated field of each output line with
		// processName, stopping at the first exact match. Failures while running or reading ps
		// leave the result false.
		boolean isNameCorrect = false;
		try {

			Process p = Runtime.getRuntime().exec("ps");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line = bufferedReader.readLine();

			while (line != null) {
				String[] temp = line.split("[ ]");

				if (temp.length > 0 && (temp[temp.length - 1].equals(processName))) {
					isNameCorrect = true;
					Logger.error(processName + "flag 1");
					break;
				}
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			p.waitFor();
		} catch (IOException e) {

		} catch (InterruptedException e) {

		}
		return isNameCorrect;
	}

	@SuppressWarnings("deprecation")
	public static boolean isAppInTasks(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
			if (taskInfo.topActivity.getPackageName().equals(packageName)
					|| taskInfo.baseActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes every whitespace char, including those inside the text, so ' a b\n' gives 'ab'.
	 * Empty, blank or 'null' input gives ''.
	 */
	public static String removeWhitespace(String text) {
		if (isEmpty(text)) {
			return "";
		}
		// \s* also matches empty strings, which are replaced with nothing, so only the whitespace
		// runs change the text.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(text);
		String after = m.replaceAll("");

		return after;
	}

	private static String getIdfv() {
		return DiskCache.readText("idfv");
	}

	/**
	 * Reverses a per-char shift. For each code point it subtracts the matching key code point,
	 * cycling through the key, adds 65535 to keep the value positive, and reduces anything above
	 * 65535 mod 65535. With a one-char key of code 5, input code 10 gives 10 + 65535 - 5 = 65540,
	 * which reduces to 5. Text equal to the key gives ''.
	 */
	private static String decryptText(String cypheredText) {
		String key = "YOUR_TEXT_KEY";
		String xorText = "";
		if (key.length() == 0) {
			return cypheredText;
		}
		if (cypheredText.equals(key)) {
			return xorText;
		}
		for (int i = 0, j = 0; i < cypheredText.length(); i++, j++) {
			if (j > (key.length() - 1)) {
				j = j % key.length();
			}
			int c = cypheredText.codePointAt(i) + 65535 - key.codePointAt(j);
			if (c > 65535) {
				c = c % 65535;
			}
			xorText += (char) (c);
		}
		return xorText;
	}

	/**
	 * Wraps the context in an InitTask and passes it to AppConfig.init as the callback.
	 */
	public static void startInit(Context context) {
		InitTask initTask = new InitTask(context);
		AppConfig.init(context, initTask);
	}

	/**
	 * A new SimpleDateFormat is built per call because instances of that class are not
	 * thread-safe. It formats in the default time zone.
	 */
	private static String currentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	public static String currentDateTime() {
		long current = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(new Date(current));
	}

	/**
	 * Returns true if any char falls in U+4E00..U+9FA5 (CJK Unified Ideographs) or U+F900..U+FA2D
	 * (CJK compatibility ideographs).
	 */
	private static boolean containsChinese(String text) {
		String regEx = "[\\u4E00-\\u9FA5\\uF900-\\uFA2D]";
		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(text);
		return matcher.find();
	}

	/**
	 * Matches a substring anywhere in the lower-cased text, so 'x.png?v=1' and 'a.jpgx' both
	 * count, while .gif and .webp do not.
	 */
	public static boolean isImageUrl(String url) {
		if (isEmpty(url)) {
			return false;
		}

		url = url.toLowerCase();
		return url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg");
	}

	/**
	 * Starts ProcessService in this package and attaches adInfo under the 'adInfo' extra only when
	 * it is non-null.
	 */
	public static void startProcessService(Context context, AdInfo adInfo) {
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setClass(context, ProcessService.class);

		if (adInfo != null) {
			intent.putExtra("adInfo", adInfo);
		}

		context.startService(intent);

	}

	/**
	 * Starts ProcessService first, then DRService, each through an explicit component intent.
	 */
	public static void startServices(Context context) {
		startServiceOf(context, ProcessService.class);
		startServiceOf(context, DRService.class);

	}

	/**
	 * setPackage pins the intent to this app on top of the explicit class.
	 */
	public static void startServiceOf(Context context, Class clazz) {
		String packageName = context.getPackageName();
		Intent intent = new Intent(context, clazz);
		intent.setPackage(packageName);
		context.startService(intent);
	}

	/**
	 * Registers an ImageLoaderTask that wraps the shared ImageLoader instance with AppConfig.
	 */
	public static void initEventCenter(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();

		ImageLoaderTask task = new ImageLoaderTask(imageLoader);
		AppConfig.register(context, task);

	}

	public static String getStackTraceText(Throwable throwable) {
		if (throwable == null) {
			return "";
		}
		return Log.getStackTraceString(throwable);
	}

	/**
	 * 屏幕是否点亮
	 * 
	 * @return 屏幕点亮, true否则false,
	 */
	public static final boolean isScreenOn(Context context) {

		// The PowerManager is fetched from the first caller's context and reused on later calls.
		if (powerManager == null) {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}

		return powerManager.isScreenOn();
	}

	/**
	 * 查看是否进入锁屏状态
	 * 
	 * @return 锁屏状态true否则false
	 */
	public static final boolean isKeyguardLocked(Context context) {

		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		}
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * Hands out ids from 1 up to 0xffffff (16777215) and wraps so that the id after 16777215 is 1.
	 * The loop retries whenever another thread moved the counter between get and compareAndSet.
	 * The value returned is the one read before the increment.
	 */
	public static int nextId() {

		int id;
		do {
			id = idCounter.get();
			int newVal = id + 1;
			if (newVal > 0xffffff) {
				newVal = 1;
			}
			if (idCounter.compareAndSet(id, newVal)) {
				break;
			}
		} while (true);
		return id;
	}

	/**
	 * Compares the class name of every running service the ActivityManager reports with
	 * serviceClass. On newer Android versions that list covers only the caller's own services.
	 */
	public static boolean isServiceRunning(Context ctx, Class<?> serviceClass) {
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(serviceClass.getName())) {
				return true;
			}
		}
		return false;
	}

	public static final String getExternalStoragePath() {
		// 判断SD卡是否已挂载
		String storageDirectory = Environment.getExternalStorageDirectory().toString();
		// Only MEDIA_MOUNTED counts, so read-only mounts and removed media give null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return storageDirectory;
		} else {
			return null;
		}
	}

	/**
	 * Looks up only the keys in DRConfig.metaDataKeys within the package's manifest meta-data and
	 * returns 'key:value' pairs joined by commas, such as 'a:1,b:2'. It returns null when no keys
	 * are configured, when the package is missing or is a system app, or when it has no meta-data.
	 * It returns '' when none of the keys are present.
	 */
	public static String getMetaDataString(Context context, String packageName) {

		List<String> keys = new ArrayList<String>();

		if (!isEmpty(DRConfig.metaDataKeys)) {
			// The keys are not trimmed, so 'a, b' looks up ' b'.
			keys.addAll(Arrays.asList(DRConfig.metaDataKeys.split(",")));
		} else {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		ApplicationInfo receiverApp = null;
		try {
			receiverApp = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (receiverApp == null || (receiverApp.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			return null;
		}
		Bundle metaData = receiverApp.metaData;

		if (metaData == null || metaData.size() <= 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (String key : keys) {
			if (metaData.containsKey(key)) {
				Object value = metaData.get(key);
				if (value == null) {
					continue;
				}

				builder.append(key).append(":").append(value).append(",");
			}
		}

		// Each appended pair ends with a comma, so deleting the last char removes that trailing
		// comma.
		if (builder.length() > 1) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}

	/**
	 * Returns true if any running app process has exactly this name; the scan runs through the
	 * whole list.
	 */
	private static boolean isProcessAlive(Context context, String processName) {
		boolean result = false;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			if (appProcess.processName.equals(processName)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Posts the result to DRConfig.mainHandler, so the listener runs on that handler's thread
	 * instead of the caller's.
	 */
	public static void notifyInit(DRInitListener initListener, boolean isSucceed) {
		DRConfig.mainHandler.post(new InitNotifyTask(initListener, isSucceed));
	}

	/**
	 * A null view or a view that is not a ViewGroup is ignored.
	 */
	public static void showChildren(View view) {
		if (view != null && view instanceof ViewGroup) {
			ViewGroup bindView = (ViewGroup) view;
			for (int i = 0; i < bindView.getChildCount(); i++) {
				View childView = bindView.getChildAt(i);
				// A PullRefreshListView is shown only when it was last set visible, and every other
				// child always is. Only direct children are touched.
				if (childView instanceof PullRefreshListView) {
					if (((PullRefreshListView) childView).isVisible()) {
						childView.setVisibility(View.VISIBLE);
					}

				} else {
					childView.setVisibility(View.VISIBLE);
				}

			}
		}
	}
	
	
}
