package com.sellevo.dr.view.assist;

public final class CounterState {
    private long stamp = 0;
    private int count = 0;

    public final long getStamp() {
        return stamp;
    }

    public final void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
