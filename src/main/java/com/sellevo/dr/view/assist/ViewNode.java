package com.sellevo.dr.view.assist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * View node parsed from drui data
 */
public final class ViewNode extends Style {

	public ViewNode() {
		super();

		// children starts as an empty list, so getChildren on a fresh node returns an empty list,
		// not null.
		children = new ArrayList<ViewNode>();
	}

	// Node name
	private String name = "";

	// View type
	private ViewType type;

	// Whether sub nodes are grouped
	private boolean grouped = false;

	// Content items
	private ArrayList items;

	// Format
	private String format = "";

	// Sub node collection
	private ArrayList children = null;

	// EventList Map<String, ArrayList<Statement>>
	private Map events = null;

	// StyleList Map<String, Style>
	private Map styles = null;

	/**
	 * Set event data, ignored if the event type is already set
	 */
	final boolean addEvent(ArrayList actions, String eventType) {
		// Events and styles are created on first use. getEvents returns null for a node that has
		// no events.
		if (events == null)
			events = new HashMap();

		// The first registration wins: a later list for the same event type is dropped and false
		// is returned.
		if (events.containsKey(eventType))
			return false;

		events.put(eventType, actions);
		return true;
	}

	/**
	 * Set style, ignored if the style type is already set
	 */
	final boolean addStyle(Style style, String styleType) {
		if (styles == null)
			styles = new HashMap();

		// The first style registered under a name is kept; later ones return false.
		if (styles.containsKey(styleType))
			return false;

		styles.put(styleType, style);
		return true;
	}

	/**
	 * Children keep insertion order, which follows the order of the source data.
	 */
	final boolean addChild(ViewNode child) {
		if (children == null) {
			children = new ArrayList();
		}
		children.add(child);
		return true;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Null when the data had no "type" key; such nodes are still in the tree.
	 */
	public final ViewType getType() {
		return type;
	}

	public final void setType(ViewType type) {
		this.type = type;
	}

	private boolean isGrouped() {
		return grouped;
	}

	public final void setGrouped(boolean grouped) {
		this.grouped = grouped;
	}

	private ArrayList getItems() {
		return items;
	}

	@SuppressWarnings("unused")
	private void setItems(ArrayList items) {
		this.items = items;
	}

	public final String getFormat() {
		return format;
	}

	public final void setFormat(String format) {
		this.format = format;
	}

	public final ArrayList getChildren() {
		return children;
	}

	@SuppressWarnings("unused")
	private void setChildren(ArrayList children) {
		this.children = children;
	}

	public final Map getEvents() {
		return events;
	}

	@SuppressWarnings("unused")
	private void setEvents(Map events) {
		this.events = events;
	}

	private Map getStyles() {
		return styles;
	}

	@SuppressWarnings("unused")
	private void setStyles(Map styles) {
		this.styles = styles;
	}
}
