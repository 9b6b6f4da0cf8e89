/*
 * Binds a data map to nested child views and can paint a background bitmap behind them as a
 * RelativeLayout. setValue pushes each map entry to the child whose bind key names it, two levels
 * deep, then restarts this view's own load script. setStyle clears the cached bitmap. The next
 * onDraw asks the renderer's image loader for it once, with this view as the callback, and
 * onLoaded stores the bitmap and redraws. A style, and for images a renderer, must be set before
 * the first draw.
 */
package com.sellevo.dr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.Map;

/**
 * Relative layout that binds a data map to its child views and can draw a
 * background image.
 */
@SuppressLint("DrawAllocation")
public final class DRLayoutView extends RelativeLayout implements
        DRBindingTarget, DRBindableView {

    /**
     * True once a load has been started for the current style's image, which keeps onDraw from
     * requesting it on every frame.
     */
    private boolean imageRequested;

    private DRRect bounds;
    private Map dataMap;
    private TemplateRenderer renderer;

    private Object value;
    private ViewNode style;
    private String bindKey;
	/**
	 * Bitmap delivered by onLoaded; null until it arrives and again after each style change.
	 */
	private Bitmap image = null;

    public DRLayoutView(Context c) {
        super(c);
        imageRequested = false;
        bounds = new DRRect();
        dataMap = null;
        renderer = null;
        value = null;
        style = null;
        bindKey = null;
    }

    /**
     * Restarts the ActionRunner stored under "loadscript" in the data map, when both the map and
     * that entry exist.
     */
    @Override
    public final void runScript() {
        if (dataMap != null) {
            final ActionRunner proc = (ActionRunner) dataMap.get("loadscript");
            if (proc != null) {
                proc.restart();
            }
        }
    }

    @Override
    public final void setValue(final Object v) {
        // Equal non-null values are skipped, so repeating the same map neither rebinds children
        // nor reruns the script; a null on either side always goes through.
        if (value != null && v != null && value.equals(v)) {
            return;
        }
        value = v;
        if (value instanceof Map) {
            final Map data = (Map) value;
            // Every direct child is cast to DRBindableView, so each must implement it;
            // grandchildren that do not are passed over.
            for (int i = 0; i < getChildCount(); i++) {
                final DRBindableView child = (DRBindableView) getChildAt(i);
                bindEntry(data, child);
                if (child instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) child;
                    for (int j = 0; j < group.getChildCount(); j++) {
                        final View grandChild = group.getChildAt(j);
                        if (grandChild instanceof DRBindableView) {
                            bindEntry(data, (DRBindableView) grandChild);
                        }
                    }
                }
            }
        }
        // Runs after the children are bound, and also when the value is not a map.
        runScript();
    }

    /**
     * Binds the map entry for the view's key; the key "*" binds the whole map.
     */
    private static void bindEntry(final Map data, final DRBindableView view) {
        // Views without a key take nothing from the map.
        final String key = view.getBindKey();
        if (key == null) {
            return;
        }
        final Object entry = data.get(key);
        if (entry != null) {
            view.setValue(entry);
            view.runScript();
        }
        // When the map also holds an entry under "*", that entry is set first and then replaced by
        // the whole map, so the view keeps the map.
        if ("*".equals(key)) {
            view.setValue(data);
            view.runScript();
        }
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final void setStyle(final ViewNode s) {
        if (style != null && s != null && style.equals(s)) {
            return;
        }
        style = s;
        // A new style may name another background image: it is asked for afresh.
        image = null;
        imageRequested = false;
        DRUtil.applyStyle(this, s);
    }

    @Override
    public final void applyLayout() {
        DRUtil.notifyOrientationChanged(this);
    }

	@Override
	public final void onLoadError(Throwable error) {
		Logger.error("DRSimpleView request image failure:"+error);
	}

	/**
	 * Only Bitmap results are kept; invalidate makes onDraw paint the new image.
	 */
	@Override
	public final void onLoaded(String url, Object data) {
		if (data != null && data instanceof Bitmap) {
			image = (Bitmap) data;
			invalidate();
		}
	}

	/**
	 * When the style names a background image, the image replaces the default drawing. Nothing is
	 * drawn before it loads, and afterwards it fills the canvas without super.onDraw. Errors from
	 * loading or drawing are logged rather than thrown.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		if (style.getBackground() != null && !TextUtils.isEmpty(style.getBackground().getImage())) {
			try {
				if (image == null) {
					if (!imageRequested) {
						// The flag is set after the call, so if load throws, the next draw
						// requests again.
						renderer.getImageLoader().load(style.getBackground().getImage(), this);
						imageRequested = true;
					}
				} else {
					// The frame covers the whole canvas from its origin: a 300 by 120 canvas gives
					// a 300 by 120 frame.
					DRRect frame = new DRRect(0, 0, canvas.getWidth(), canvas.getHeight());
					DRUtil.drawTextureRegion(style.getBackground(), canvas, frame, image);
				}
			} catch (Exception e) {
				Logger.error(String.valueOf(e));
			}
		} else {
			super.onDraw(canvas);
		}
	}
    
    @Override
    public final ViewNode getStyle() {
        return style;
    }

    @Override
    public final void setBindKey(final String k) {
        bindKey = k;
    }

    @Override
    public final String getBindKey() {
        return bindKey;
    }

    @Override
    public final void setRenderer(final TemplateRenderer r) {
        renderer = r;
    }

    @Override
    public final TemplateRenderer getRenderer() {
        return renderer;
    }

    @Override
    public final void setDataMap(final Map dm) {
        dataMap = dm;
    }

    @Override
    public final Map getDataMap() {
        return dataMap;
    }

    /**
     * Bounds are applied to this view before its children are laid out, so the children see the
     * new size.
     */
    @Override
    public final void setBounds(final DRRect bt) {
        bounds = bt;
        DRUtil.applyBounds(this, bounds);
        
        DRUtil.layoutChildren(this);
    }

    @Override
    public final DRRect getBounds() {
        return bounds;
    }
}
