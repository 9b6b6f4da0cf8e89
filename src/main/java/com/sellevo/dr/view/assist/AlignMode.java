package com.sellevo.dr.view.assist;

/**
 * Alignment mode.
 */
public enum AlignMode {

    // left align
    DRAlignLeft(0),

    // right align
    DRAlignRight(1),

    // center align
    DRAlignCenter(2);

    private int value = 0;

    private AlignMode(int value) {
        this.value = value;
    }

    private int getValue() {
        return this.value;
    }
}
