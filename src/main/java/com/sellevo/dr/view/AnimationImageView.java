/*
 * Plays a looping animation cut from one horizontal sprite sheet. setValue splits a
 * comma-separated value into URL, frame count and per-frame duration, keeps the count and duration
 * in fields, and asks the renderer's image loader for the URL with this view as the callback
 * target. onLoaded then slices the returned bitmap into equal-width frames and starts them as the
 * view's background. setRenderer has to come before setValue, or the load throws and is only
 * logged.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.view.assist.AnimationFrame;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnimationImageView extends ImageView implements DRBindingTarget, DRBindableView {


	// 动画图片
	public AnimationDrawable animation;

    /**
     * Written by setValue and read in onLoaded, so a finished load is cut with the count and
     * duration of the latest value.
     */
    private int frameCount;
	private int frameDuration;
	private String[] dataParts = null;

	private DRRect bounds = new DRRect();
	private Map dataMap = null;
	private TemplateRenderer loader = null;
	private Object data = null;
	private ViewNode viewStyle = null;
	private String name = null;

	public AnimationImageView(Context context) {
		super(context);

	}

	// 数据格式: 图片地址,帧数,每帧时长
	@SuppressWarnings("deprecation")
	@Override
	public final void setValue(Object value) {
		this.data = value;
		try {

			// For "a.png,4,100" this gives URL "a.png", 4 frames and 100 ms per frame. A null
			// value, a missing part or a non-number ends in the catch below before any load
			// starts.
			dataParts = value.toString().split(",");
			frameDuration = Integer.parseInt(dataParts[2],10);
			frameCount = Integer.parseInt(dataParts[1],10);
            String url = dataParts[0];
			this.loader.getImageLoader().load(url, this);
		} catch (Exception e) {
			Logger.error("DRAnimationView set image failure" + e);
		}

	}

	@Override
	public final Object getValue() {

		return this.data;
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
		// Re-binds the stored value, so each layout change loads the sheet again and rebuilds the
		// animation.
		this.setValue(this.data);
	}

	@Override
	public final ViewNode getStyle() {
		return this.viewStyle;
	}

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

	@Override
	public final void runScript() {

		if (this.dataMap != null) {
			ActionRunner activeAction = (ActionRunner) dataMap.get("loadscript");
			if (activeAction != null)
				activeAction.restart();
		}
	}

	// 加载图片失败
	@Override
	public final void onLoadError(Throwable e) {
		Logger.error("DRAnimationView set image failure" + e);
	}

	// 设置加载完成的图片
	@Override
	public final void onLoaded(String uri, Object obj) {
		if (obj != null) {
			buildFrames((Bitmap) obj, frameCount,frameDuration);
		}
	}

	// 停止动画
	private void stopAnimation() {
		if (animation != null) {
			animation.stop();
		}
	}

	// 创建动画
	@SuppressWarnings("deprecation")
	private void buildFrames(Bitmap spriteSheet, int frameCount, int duration) {
		final List<AnimationFrame> frames = new ArrayList<AnimationFrame>(
				frameCount);
		// Frames are equal slices of the width by integer division. A 410-pixel sheet with 4
		// frames gives frameWidth 102, with frames starting at x 0, 102, 204 and 306, and the last
		// 2 columns are not shown. Each frame uses the full height.
		int width = spriteSheet.getWidth(), height = spriteSheet.getHeight(), frameWidth = width
				/ frameCount;
		// A new drawable replaces the previous one on every load.
		animation = new AnimationDrawable();
		for (int i = 0; i < frameCount; i++) {
			frames.add(new AnimationFrame());
			frames.get(i).bitmap = Bitmap.createBitmap(spriteSheet,
					i * frameWidth, 0, frameWidth, height);
			BitmapDrawable frameAt = new BitmapDrawable(
					frames.get(i).bitmap);
			animation.addFrame(frameAt, duration);
		}
		animation.setOneShot(false);
		setBackgroundDrawable(animation);
		animation.start();
	}

}
