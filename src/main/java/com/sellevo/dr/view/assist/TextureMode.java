/*
 * Ways a background texture region is drawn, each with a fixed code 0 to 4. The parser maps "x",
 * "y", "xy" and "z", and anything else falls back to simple.
 */
package com.sellevo.dr.view.assist;

/**
 * Texture mode
 * @see Background
 */
public enum TextureMode {
	DRTextureSimple(0),
	DRTextureHorizontal(1),
	DRTextureVertical(2),
	DRTextureFull(3),
	DRTextureLoop(4);
	private int code = 0;

	
	private TextureMode(int code)
	{
		this.code = code;
	}
	
	private static TextureMode[] copyValues() {
		return values().clone();
	}

	private static TextureMode fromName(String name) {
		return Enum.valueOf(TextureMode.class, name);
	}
	
	private int getCode() {
		return code;
	}
}
