/*
 * Mutable holder for a statement's text, a raw Map of params and a raw ArrayList of items. The
 * text has a non-null default, while params and items stay null until they are set.
 */
package com.sellevo.dr.view.assist;

import java.util.ArrayList;
import java.util.Map;

public final class Statement {

    private String text = "";

    private Map params;

    private ArrayList items;

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final Map getParams() {
        return params;
    }

    public final void setParams(Map params) {
        this.params = params;
    }

    public final ArrayList getItems() {
        return items;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

}
