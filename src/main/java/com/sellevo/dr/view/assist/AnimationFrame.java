/*
 * Mutable holder for one Bitmap, exposed as a public field.
 */
package com.sellevo.dr.view.assist;

import android.graphics.Bitmap;

public final class AnimationFrame {
	public Bitmap bitmap;
}
