package com.sellevo.dr.view;

import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.Map;

/**
 * Contract for views that take a bound value, style, bind key, renderer, data map and bounds.
 */
public interface DRBindableView {
	void setValue(Object v);

	Object getValue();

	void setStyle(ViewNode s);

	ViewNode getStyle();

	void setBindKey(String k);

	String getBindKey();

	void setRenderer(TemplateRenderer r);

	TemplateRenderer getRenderer();

	void setDataMap(Map dm);

	Map getDataMap();

	void setBounds(DRRect bt);

	DRRect getBounds();

	void applyLayout();

	/**
	 * In the views shown, this restarts the "loadscript" action held in the data map.
	 */
	void runScript();
}
