package com.sellevo.dr.view.assist;

public final class ViewStyle {

    private int index;
    private long fill = 255;
    private long stroke = 255;
    private float weight = 0;

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    private long getFill() {
        return fill;
    }

    public final void setFill(long fill) {
        this.fill = fill;
    }

    private long getStroke() {
        return stroke;
    }

    public final void setStroke(long stroke) {
        this.stroke = stroke;
    }

    private float getWeight() {
        return weight;
    }

    public final void setWeight(float weight) {
        this.weight = weight;
    }

}
