package com.sellevo.dr.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.List;
import java.util.Map;

/**
 * Shows one image per item of its List value (a url or an image map), flipped with the
 * animations that "ani 8" sets.
 */
public final class AnimatedSwitchView extends ViewFlipper implements DRBindableView {

	private DRRect bounds = new DRRect();
	private Map dataMap = null;
	private TemplateRenderer renderer = null;
	private Object value = null;
	private ViewNode style = null;
	private String bindKey = null;

	public AnimatedSwitchView(Context context) {
		super(context);
	}

	@Override
	public final void setValue(Object v) {
		if (value != null && v != null && value.equals(v)) {
			return;
		}
		value = v;
		removeAllViews();
		if (!(v instanceof List)) {
			return;
		}
		for (Object item : (List) v) {
			ImageViewWidget image = new ImageViewWidget(getContext());
			image.setRenderer(renderer);
			addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			image.setValue(item);
		}
	}

	@Override
	public final Object getValue() {
		return value;
	}

	@Override
	public final void setStyle(ViewNode s) {
		if (style != null && s != null && style.equals(s)) {
			return;
		}
		style = s;
		DRUtil.applyStyle(this, s);
	}

	@Override
	public final ViewNode getStyle() {
		return style;
	}

	@Override
	public final void setBindKey(String k) {
		bindKey = k;
	}

	@Override
	public final String getBindKey() {
		return bindKey;
	}

	@Override
	public final void setRenderer(TemplateRenderer r) {
		renderer = r;
	}

	@Override
	public final TemplateRenderer getRenderer() {
		return renderer;
	}

	@Override
	public final void setDataMap(Map dm) {
		dataMap = dm;
	}

	@Override
	public final Map getDataMap() {
		return dataMap;
	}

	@Override
	public final void setBounds(DRRect bt) {
		bounds = bt;
		DRUtil.applyBounds(this, bounds);
	}

	@Override
	public final DRRect getBounds() {
		return bounds;
	}

	@Override
	public final void applyLayout() {
		DRUtil.notifyOrientationChanged(this);
	}

	@Override
	public final void runScript() {
		if (dataMap != null) {
			final ActionRunner proc = (ActionRunner) dataMap.get("loadscript");
			if (proc != null) {
				proc.restart();
			}
		}
	}
}
