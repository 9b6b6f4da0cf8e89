/*
 * WebView that shows a bound URL with a thin progress bar over its top edge and a script bridge
 * named "drsdk". The constructor adds the bar as a child, then configures settings, the bridge and
 * a chrome client that receives the view itself. setValue loads the URL, onScrollChanged keeps the
 * bar at the visible top, and a close request from the page reaches the renderer's closeView on
 * the main thread. The renderer must be a ViewLoader set through setRenderer before the page asks
 * to close.
 */
package com.sellevo.dr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.DensityUtils;
import com.sellevo.dr.view.assist.JSInterface;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public final class WebViewContainer extends WebView implements DRBindableView {

	private DRRect bounds = new DRRect();
	private Map dataMap = null;
	private TemplateRenderer loader = null;
	private Object data = null;
	private ViewNode viewStyle = null;
	private String name = null;
    ProgressBar progressBar ;

    public WebViewContainer(Context activity) {
        super(activity);
        // A horizontal bar 3 dp high spanning the width at position 0,0, placed with
        // AbsoluteLayout parameters since WebView lays out its children that way.
        progressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 3f), 0, 0));

        // The clip drawable reveals the solid fill from the left, so the colored part grows with
        // the bar's progress level.
        ClipDrawable drawable = new ClipDrawable(new ColorDrawable(Color.parseColor("#33b5e5")), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);

        configureWebView();
    }

	@SuppressLint("AddJavascriptInterface")
	private void configureWebView() {

        // When settings are null, only the scroll-bar, bridge and listener setup below is applied.
        WebSettings settings = this.getSettings();
        if (settings != null) {
			settings.setJavaScriptEnabled(true);
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			// Pages are fetched from the network rather than the cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setSupportMultipleWindows(true);
			settings.setSupportZoom(true);
		}
		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setHorizontalScrollbarOverlay(false);
		this.setVerticalScrollBarEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		this.setVerticalScrollbarOverlay(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		// The object from JSInterface.getInstance is pointed at this view and given its close
		// listener before it is exposed to page scripts as "drsdk".
		JSInterface mjsi = JSInterface.getInstance(getContext());
		mjsi.setHtmlView(this);
		mjsi.setCloseListener(new ViewCloseListener() {
			@Override
			public void viewClosed() {
				// The page calls its bridge on its own thread; the view is closed on the main one.
				post(new Runnable() {
					@Override
					public void run() {
						((ViewLoader) loader).closeView();
					}
				});
			}
		});
		this.addJavascriptInterface(mjsi, "drsdk");

		// 长按响应事件拦截
		this.setOnLongClickListener(new LongClickBlocker());
        setWebChromeClient(new WebViewChromeClient(this));

    }

    // 进度条随页面滚动保持在可见区域顶部
    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Child positions are in content coordinates, so moving the bar to the scroll offset keeps
        // it at the top-left of the visible area. After scrolling down 500 px, its y becomes 500.
        LayoutParams lp = (LayoutParams) progressBar
                .getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);

        super.onScrollChanged(l, t, oldl, oldt);
    }


	@Override
	public final void runScript() {

		if (this.dataMap != null) {
			ActionRunner activeAction = (ActionRunner) dataMap.get("loadscript");
			if (activeAction != null)
				activeAction.restart();
		}

	}

	@Override
    public final Object getValue() {
		return this.data;
	}

	@Override
    public final void setValue(Object value) {
		// An equal URL is ignored, so binding the same value again does not reload the page.
		if (this.data != null && value != null && this.data.equals(value))
			return;
		this.data = value;

		// The grey background is reset on every new value, before the load starts.
		this.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// A null value clears the binding; the page shown stays.
		if (this.data != null)
			this.loadUrl(this.data.toString());
     }

	@Override
	public final void applyLayout() {
		// Only notifies; the page is not reloaded on a layout change.
		DRUtil.notifyOrientationChanged(this);
	}

	@Override
	public final ViewNode getStyle() {
		return this.viewStyle;
	}

	@Override
    public final void setStyle(ViewNode style) {
		if (this.viewStyle != null && style != null && this.viewStyle.equals(style))
			return;
		this.viewStyle = style;
		DRUtil.applyStyle(this, this.viewStyle);
    }

	@Override
    public final String getBindKey() {
		return this.name;
	}

	@Override
    public final void setBindKey(String name) {
		this.name = name;

	}

	@Override
    public final TemplateRenderer getRenderer() {
		return this.loader;
	}

	@Override
    public final void setRenderer(TemplateRenderer loader) {
		this.loader = loader;
	}

	@Override
    public final Map getDataMap() {
		return this.dataMap;
	}

	@Override
	public final void setDataMap(Map dataMap) {
		this.dataMap = dataMap;

	}

	@Override
	public final DRRect getBounds() {
		return this.bounds;
	}

	@Override
	public final void setBounds(DRRect bounds) {
		this.bounds = bounds;
		DRUtil.applyBounds(this, bounds);
	}
}
