/*
 * Plays a video whose path is the bound value, as a bindable VideoView. setValue takes each new
 * value's string form as the video path and starts playback. An equal non-null value is ignored,
 * so it does not restart the video. The style and renderer are only stored, and setBounds applies
 * the bounds without laying out any children.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.widget.VideoView;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.Map;

/**
 * simple video view
 * 
 */
public final class DRVideoView extends VideoView implements DRBindableView {

	private DRRect bounds;
	private Map dataMap;
	private TemplateRenderer renderer;

	private Object value;
	private ViewNode style;
	private String bindKey;

	public DRVideoView(Context c) {
		super(c);
		bounds = new DRRect();
		dataMap = null;
		renderer = null;
		value = null;
		style = null;
		bindKey = null;
	}

	@Override
	public final void setValue(final Object v) {
		if (value != null && v != null && value.equals(v)) {
			return;
		}
		value = v;

		// The value's string form becomes the video path, so the value must be non-null.
		setVideoPath(value.toString());

		start();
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
		// The style is only kept; nothing from it is applied to the view.
		style = s;
	}

	/**
	 * Restarts the data map's "loadscript" ActionRunner; setValue does not call this itself.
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
	public final void applyLayout() {
		DRUtil.notifyOrientationChanged(this);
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

	@Override
	public final void setBounds(final DRRect bt) {
		bounds = bt;
		DRUtil.applyBounds(this, bounds);
	}

	@Override
	public final DRRect getBounds() {
		return bounds;
	}
}
