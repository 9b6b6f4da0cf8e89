/*
 * Lists font styles as bit flags, with a combined value for all decorations and a lookup from an
 * int back to its constant.
 */
package com.sellevo.dr.view.assist;

/**
 * DRFont style mode enumerator.
 */
public enum FontStyle {

    // normal
    DRFontNormal(0),

    // bold
    DRFontBold(2),

    // withDeleteLine
    DRFontDELETE(4),

    // withUnderLine
    DRFontUnderLine(8),

    // display all
    DRFontStyle_ALL(DRFontBold.getValue() |
            DRFontDELETE.getValue() | DRFontUnderLine.getValue());

    private FontStyle(int value) {
        this.value = value;
    }

    public static FontStyle[] copyValues() {
        return values().clone();
    }

    private static FontStyle fromName(String name) {
        return Enum.valueOf(FontStyle.class, name);
    }

    private int value = 0;

    public final int getValue() {
        return this.value;
    }

    /**
     * Linear search for an exact match: 14 returns DRFontStyle_ALL (2|4|8), but a mix such as 6
     * (bold and delete line) or any unknown value returns null.
     */
    private static FontStyle fromValue(int value) {
        for (FontStyle style : copyValues()) {
            if (style.getValue() == value) {
                return style;
            }
        }

        return null;
    }
}
