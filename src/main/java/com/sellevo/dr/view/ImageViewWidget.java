/*
 * Image view bound to either a URL string or a map of URLs, loading through the renderer's image
 * loader with itself as the callback target. setValue clears the shown bitmap and starts a load,
 * and onLoaded shows the result only if it still fits the bound value. applyLayout re-runs
 * setValue so a map can switch image when the orientation changes.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.Map;

public final class ImageViewWidget extends ImageView implements DRBindingTarget,DRBindableView {

	private DRRect bounds = new DRRect();
	private Map dataMap = null;
	private TemplateRenderer loader = null;
	private Object data = null;
	private ViewNode viewStyle = null;
	private String name = null;

	public ImageViewWidget(Context context) {
		super(context);
	}

	@Override
	public final void runScript() {

		if (this.dataMap != null) {
			ActionRunner activeAction = (ActionRunner) dataMap.get("loadscript");
			if (activeAction != null)
				activeAction.restart();
		}

	}

	// Map 数据按横竖屏选择 himage / vimage, 缺省时使用 image
	@Override
	public final void setValue(Object value) {

        this.data = value;
        // Cleared first so the previous image is not shown while the new one loads, or when no URL
        // is found.
        super.setImageBitmap(null);
		if (value instanceof Map) {
			try {
				Map imageData = (Map) value;
				// Orientation 1 prefers "himage" and 0 prefers "vimage", each falling back to
				// "image"; for example, {image: "x"} in orientation 1 loads "x". Any other
				// orientation value loads nothing. The renderer must be a ViewLoader, and a
				// failing cast or lookup is only logged.
				if (DRUtil.getOrientation(((ViewLoader) loader).getContext()) == 1) {
					String hImage = (String) imageData.get("himage");
					if (DRUtil.isEmpty(hImage))
					{
						hImage = (String) imageData.get("image");
			        	if (DRUtil.isEmpty(hImage))
			        	{
    						Logger.error("DRImageView set image failure : image url is null");
    						return;
    					}
					}
					this.loader.getImageLoader().load(hImage, this);
				} else if (DRUtil.getOrientation(((ViewLoader) loader).getContext()) == 0) {
					String vImage = (String) imageData.get("vimage");
					if (DRUtil.isEmpty(vImage))
					{
						vImage = (String) imageData.get("image");
			        	if (DRUtil.isEmpty(vImage))
			        	{
    						Logger.error("DRImageView set image failure : image url is null");
    						return;
    					}
					}
					this.loader.getImageLoader().load(vImage, this);
				}
			} catch (Exception e) {
				Logger.error("DRImageView set image failure:" + e);
			}
		} else {
			try {
				// Any non-map value is loaded by its string form; a null value throws here and is
				// only logged.
				this.loader.getImageLoader().load(value.toString(), this);
			} catch (Exception e) {
				Logger.error("DRImageView set image failure:" + e);
			}
		}

	}

	@Override
	public final Object getValue() {
		return this.data;
	}
    @Override
    public final void onLoadError(Throwable e) {
        Logger.error("DRImageView set image failure:" + e);
    }
	@Override
	public final void onLoaded(String uri, Object obj) {
		// Drops a result for a string binding whose URL no longer matches. After setValue("a")
		// then setValue("b"), a late load of "a" is ignored. Map bindings accept a result for any
		// URL.
		if (obj != null
				&& ((this.data instanceof String && this.data.equals(uri)) || this.data instanceof Map)) {
			super.setImageBitmap((Bitmap) obj);
		}
	}

	@Override
	public final void setStyle(ViewNode style) {

		if (this.viewStyle != null && style != null && this.viewStyle.equals(style))
			return;
		this.viewStyle = style;
		DRUtil.applyStyle(this, this.viewStyle);
	}

	@Override
	public final void applyLayout() {
		DRUtil.notifyOrientationChanged(this);
		this.setValue(this.data);
	}

	@Override
	public final ViewNode getStyle() {return this.viewStyle;}

	@Override
	public final void setBindKey(String name) {
		this.name = name;
	}

	@Override
	public final String getBindKey() {
		return this.name;
	}

	@Override
	public final void setRenderer(TemplateRenderer loader) {
		this.loader = loader;
	}

	@Override
	public final TemplateRenderer getRenderer() {
		return this.loader;
	}

	@Override
	public final void setDataMap(Map dataMap) {
		this.dataMap = dataMap;

	}

	@Override
	public final Map getDataMap() {
		return this.dataMap;
	}

	@Override
	public final void setBounds(DRRect bounds) {
		this.bounds = bounds;
		DRUtil.applyBounds(this, bounds);
	}

	@Override
	public final DRRect getBounds() {
		return this.bounds;
	}
}
