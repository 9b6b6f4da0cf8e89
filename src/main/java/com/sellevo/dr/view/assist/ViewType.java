package com.sellevo.dr.view.assist;

/**
 * Codes ascend from 0 to 12 in declaration order. DRViewUnknow marks nodes that addNodes leaves
 * out of the tree.
 */
public enum ViewType {
	// Unknown type
	DRViewUnknow(0),
	// Root node
	DRViewRoot(1),
	// Basic container
	DRViewSimple(2),
	// Simple picture
	DRViewImage(3),
	// Animation
	DRViewAnimation(4),
	// Pure text
	DRViewText(5),
	// Media
	DRViewMedia(6),
	// Web page container
	DRViewHtml(7),
	// Table container
	DRViewTable(8),
	// Section
	DRViewSection(9),
	// Cell in table
	DRViewCell(10),
	// Interstitial view
	DRViewInterstitial(11),
	// Editable text field
	DREditText(12);
	
	private int code = 0;
	
	private ViewType(int code)
	{
		this.code = code;
	}
	
	/**
	 * Returns a copy, so callers can modify the array without affecting the enum.
	 */
	public static ViewType[] copyValues() {
		return values().clone();
	}

	private static ViewType fromName(String name) {
		return Enum.valueOf(ViewType.class, name);
	}
	
	private int getCode() {
		return code;
	}
}
