/*
 * Mutable colour and width pair, both zero until set; the colour is held as a long and the width
 * as an int.
 */
package com.sellevo.dr.view.assist;

public final class Border {
    private long color = 0;
    private int width = 0;

    public final long getColor() {
        return color;
    }

    public final void setColor(long color) {
        this.color = color;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}
