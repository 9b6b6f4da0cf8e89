package com.sellevo.dr.util;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.sellevo.dr.config.DRConfig;

/**
 * A rectangle in float pixels: origin x, y and size width, height.
 */
public final class DRRect {
	public float x;
	public float y;
	public float width;
	public float height;

	public DRRect() {
	}

	public DRRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The size comes from the params; a MATCH_PARENT or WRAP_CONTENT side takes the screen's size.
	 */
	public DRRect(float leftMargin, float topMargin, ViewGroup.MarginLayoutParams params) {
		this(leftMargin, topMargin, params.width < 0 ? DRConfig.screenWidth : params.width,
				params.height < 0 ? DRConfig.screenHeight : params.height);
	}

	public static DRRect copy(DRRect r) {
		return new DRRect(r.x, r.y, r.width, r.height);
	}

	public Rect toRect() {
		return new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
	}
}
