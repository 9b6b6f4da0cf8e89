package com.sellevo.dr.view.assist;

/**
 * Wrapper describing a Rect region with float corner coordinate values.
 */
public final class FloatBounds {

    /**
     * Left coordinate.
     */
    public float left;

    /**
     * Top coordinate.
     */
    public float top;

    /**
     * Right coordinate.
     */
    public float right;

    /**
     * Bottom coordinate.
     */
    public float bottom;

    /**
     * Constructor initialing all the corner values needed.
     * @param left Left point value.
     * @param top Top point value.
     * @param right Right point value.
     * @param bottom Bottom point value.
     */
    FloatBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Default constructor.
     */
    public FloatBounds() {
    }

    /**
     * Prints a marker for the normal font style.
     * @param fontStyle DRFontStyle value.
     */
    private static void logFont(FontStyle fontStyle) {
        switch (fontStyle) {
            case DRFontNormal: {
                System.out.print("aaaaa");
                break;
            }
            default:
                break;
        }
    }

}
