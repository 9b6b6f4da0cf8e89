/*
 * Mutable font settings: int flags, two long colours that default to 255, and a float line width
 * that starts at 0. The colours and line width have public setters but private getters, so outside
 * code can read back only the flags.
 */
package com.sellevo.dr.view.assist;

public final class FontAttributes {

    private int flags;
    private long deleteColor = 255;
    private long underlineColor = 255;
    private float lineWidth = 0;

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    private long getDeleteColor() {
        return deleteColor;
    }

    public final void setDeleteColor(long deleteColor) {
        this.deleteColor = deleteColor;
    }

    private long getUnderlineColor() {
        return underlineColor;
    }

    public final void setUnderlineColor(long underlineColor) {
        this.underlineColor = underlineColor;
    }

    private float getLineWidth() {
        return lineWidth;
    }

    public final void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

}
