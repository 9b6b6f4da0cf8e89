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
        FontStyle[] all;
        int length = (all = values()).length;
        FontStyle[] copy = new FontStyle[length];
        System.arraycopy(all, 0, copy, 0, length);
        return copy;
    }

    private static FontStyle fromName(String name) {
        return Enum.valueOf(FontStyle.class, name);
    }

    private int value = 0;

    public final int getValue() {
        return this.value;
    }

    private static FontStyle fromValue(int value) {
        FontStyle[] styles;
        int length = (styles = copyValues()).length;

        for (int i = 0; i < length; ++i) {
            FontStyle style;
            if ((style = styles[i]).getValue() == value) {
                return style;
            }
        }

        return null;
    }
}
