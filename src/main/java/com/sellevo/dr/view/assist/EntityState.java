package com.sellevo.dr.view.assist;

public final class EntityState {

    /**
     * Tag of EntityState, 1 by default.
     */
    private int tag = 1;

    /**
     * Free state of EntityState: default false
     */
    private boolean free = false;

    /**
     * Default controlled EntityState constructor.
     */
    public EntityState() {
    }

    /**
     * Entity constructor with tag and isFree value specified.
     * @param tag Entity tag.
     * @param isFree Entity free value.
     */
    private EntityState(int tag, boolean isFree) {
        this.tag = tag;
        this.free = isFree;
    }

    private int getTag() {
        return this.tag;
    }

    private void setTag(int tag) {
        this.tag = tag;
    }

    private boolean isFree() {
        return this.free;
    }

    private void setFree(boolean isFree) {
        this.free = isFree;
    }

    @Override
    public final String toString() {
        return "DREntity{" +
                "tag=" + this.tag +
                ", isFree=" + this.free +
                "}";
    }

}
