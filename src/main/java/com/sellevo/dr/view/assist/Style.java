/*
 * Holds the style attributes of a view: box model (background, border, margin, padding, radius,
 * centering), text settings (font family, size, color, style, line count), edit-text hint and
 * input type, and animation duration and refresh URL. Every private field has a setter and a
 * getter with no checks, though the font family and line count getters are private. vCenter is a
 * public field written directly. A fresh Background and zero padding are created per instance,
 * font size starts at 12, and input type starts at 1.
 */
package com.sellevo.dr.view.assist;

import com.sellevo.dr.util.DRRect;

/**
 * Style attributes of a view
 */
public class Style {

	// BoxModel
	// Background
	private Background background = new Background();

	// Border
	private Border border = null;

	/**
	 * The parser turns this on only for the exact text "true".
	 */
	private boolean center = false;

	// Margin
	private DRRect margin;

	// Padding
	private FloatBounds padding = new FloatBounds(0f,0f,0f,0f);

	// Radius
	private int radius = 0;
	
	/*
	 * Center in parent vertically
	 */
	public boolean vCenter = false;

	// Alignment
	private AlignMode alignment;

	// Font family
	private String fontFamily;

	// Font size
	private int fontSize = 12;

	// Single line
	private boolean singleLine = true;

	/**
	 * Font style
	 */
	private FontAttributes fontStyle;

	// Font color
	private float fontColor = 255;
	
	/*
	 * 单行显示还是多行显示
	 */
	private int lines = 0;
	/*
	 * 显示内容
	 */
	private Object content;
	/**
	 * Edit text default display content
	 */
	private String hint = "";
	/*
	 * Edit text input limitation
	 */
	private int inputType = 1;
	
	/*
	 * 加载动画时间
	 */
	private double duration = 0;
	
	/*
	 * 加载动画Url
	 */
	private String refreshUrl = "";

	public final String getHint() {
		return hint;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}
	public final int getInputType() {
		return inputType;
	}

	public final void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/**
	 * A new Background is made for each Style, so this is non-null unless setBackground stores
	 * null.
	 */
	public final Background getBackground() {
		return background;
	}

	public final void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * Null by default, and also null when the parser's "width,color" text does not split into
	 * exactly two parts.
	 */
	public final Border getBorder() {
		return border;
	}

	public final void setBorder(Border border) {
		this.border = border;
	}

	public final boolean isCenter() {
		return center;
	}

	public final void setCenter(boolean center) {
		this.center = center;
	}

	/**
	 * Null until set; the parser fills it from a "frame" list of up to four dimensions, with
	 * missing entries left at 0.
	 */
	public final DRRect getMargin() {
		return margin;
	}

	public final void setMargin(DRRect margin) {
		this.margin = margin;
	}

	/**
	 * Defaults to all-zero bounds rather than null.
	 */
	public final FloatBounds getPadding() {
		return padding;
	}

	public final void setPadding(FloatBounds padding) {
		this.padding = padding;
	}

	public final int getRadius() {
		return radius;
	}

	public final void setRadius(int radius) {
		this.radius = radius;
	}

	public final AlignMode getAlignment() {
		return alignment;
	}

	public final void setAlignment(AlignMode alignment) {
		this.alignment = alignment;
	}

	private String getFontFamily() {
		return fontFamily;
	}

	public final void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public final int getFontSize() {
		return fontSize;
	}

	public final void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public final boolean isSingleLine() {
		return singleLine;
	}

	public final void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	public final FontAttributes getFontStyle() {
		return fontStyle;
	}

	public final void setFontStyle(FontAttributes fontStyle) {
		this.fontStyle = fontStyle;
	}

	private int getLines() {
		return lines;
	}

	/**
	 * Zero is the default line count.
	 */
	public final void setLines(int line) {
		this.lines = line;
	}
	
	public final float getFontColor() {
		return fontColor;
	}

	public final void setFontColor(float fontColor) {
		this.fontColor = fontColor;
	}
	/**
	 * Holds whatever object the parser found under "content", with no conversion.
	 */
	public final Object getContent() {
		return content;
	}

	public final void setContent(Object content) {
		this.content = content;
	}

	public final double getDuration() {
		return duration;
	}

	public final void setDuration(double duration) {
		this.duration = duration;
	}

	public final String getRefreshUrl() {
		return refreshUrl;
	}

	public final void setRefreshUrl(String refreshUrl) {
		this.refreshUrl = refreshUrl;
	}
	
}
