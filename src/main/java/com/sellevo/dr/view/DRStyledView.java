package com.sellevo.dr.view;

/**
 * Bindable view that takes a [text color, background color] pair.
 */
public interface DRStyledView extends DRBindableView {
	void applyColors(Object colors, boolean selected);

	boolean isItemSelected();
}
