package com.sellevo.dr.view;

/**
 * Bindable view that adds an alternate-color flag, a font-style check and self-alignment.
 */
public interface DRExtendedView extends DRBindableView {
	boolean isUseAltColors();
	void setUseAltColors(boolean b);
	boolean hasFontStyle();
	void alignLayout();
}
