package com.sellevo.dr.view.assist;

/**
 * The stretch mode of a background image and the caps, in image pixels, that keep their size.
 */
public final class TextureRegion {
	public TextureMode mode = TextureMode.DRTextureSimple;
	public float left;
	public float top;
	public float right;
	public float bottom;

	public TextureRegion() {
	}

	public TextureRegion(TextureRegion other) {
		this.mode = other.mode;
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
	}
}
