/*
 * Holds a view's background: a solid color stored as a long, an image string that starts empty,
 * and a texture region that stays null until setRegion is called.
 */
package com.sellevo.dr.view.assist;

public final class Background {
	// Solid color
	private long color = 0;

	// Image
	private String image = "";

	// Texture region
	private TextureRegion region;

	public final long getColor() {
		return color;
	}

	public final void setColor(long color) {
		this.color = color;
	}

	public final String getImage() {
		return image;
	}

	public final void setImage(String image) {
		this.image = image;
	}

	public final TextureRegion getRegion() {
		return region;
	}

	public final void setRegion(TextureRegion region) {
		this.region = region;
	}
}
