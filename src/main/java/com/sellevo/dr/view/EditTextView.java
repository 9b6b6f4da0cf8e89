/*
 * Single-line text field whose content is bound to a data value and styled from a ViewNode. The
 * constructor attaches a TextChangeWatcher and an EditorActionHandler, and the watcher feeds each
 * typed change back through setValue. setValue writes to the screen only when the bound value
 * differs from the shown text, so the two directions do not keep triggering each other.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.AlignMode;
import com.sellevo.dr.view.assist.FontStyle;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.Map;

public final class EditTextView extends EditText implements DRBindableView {

	private DRRect bounds = new DRRect();
	private Map dataMap = null;
	private TemplateRenderer loader = null;
	private Object data = null;
	private ViewNode viewStyle = null;
	private String name = null;

	public EditTextView(Context context) {
		super(context);
		// Both listeners use this view's renderer as a ViewLoader, so setRenderer is needed before
		// the user types or submits.
		this.addTextChangedListener(new TextChangeWatcher(this));
		this.setOnEditorActionListener(new EditorActionHandler());
	}

	@Override
	public final void setValue(Object value) {
		// An equal value is ignored, which leaves the cursor where it is when the same text is
		// bound again.
		if (this.data != null && value != null && this.data.equals(value))
			return;
		this.data = value;
		// Typing calls this from the text watcher with the text already shown; setting it again
		// would run the watcher, and its "editchange" script, a second time.
		if (!this.data.toString().equals(this.getText().toString())) {
			this.setText(this.data.toString());
			// Puts the cursor at the end; after binding "abc" it sits at position 3.
			this.setSelection(this.data.toString().length());
		}
	}

	@Override
	public final Object getValue() {
		return this.data;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void setStyle(ViewNode style) {
		if (this.viewStyle != null && style != null && this.viewStyle.equals(style))
			return;
		this.viewStyle = style;
		this.setHint(this.viewStyle.getHint());

		this.setSingleLine(true);
		this.setInputType(this.viewStyle.getInputType());
		// Left and center get their own gravity, and every other alignment is treated as right.
		// Left and right are also vertically centered.
		if(viewStyle.getAlignment() == AlignMode.DRAlignLeft){
			this.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
        }
        else if(viewStyle.getAlignment() == AlignMode.DRAlignCenter){
        	this.setGravity(Gravity.CENTER);
        }else{
        	this.setGravity(Gravity.RIGHT |Gravity.CENTER_VERTICAL);
        }
		this.setTextSize(this.viewStyle.getFontSize());
		this.setTextColor((int)this.viewStyle.getFontColor());

		if (viewStyle.getFontStyle() != null) {
			// Each font-style bit is tested on its own, so underline, strike-through and bold can
			// be combined.
			if ((viewStyle.getFontStyle().getFlags() & FontStyle.DRFontUnderLine.getValue()) > 0)
				this.getPaint().setUnderlineText(true);
			if ((viewStyle.getFontStyle().getFlags() & FontStyle.DRFontDELETE.getValue()) > 0)
				this.getPaint().setStrikeThruText(true);
			if ((viewStyle.getFontStyle().getFlags() & FontStyle.DRFontBold.getValue()) > 0)
				this.getPaint().setFakeBoldText(true);
		}
		DRUtil.applyStyle(this, style);

		// Set after DRUtil.applyStyle, so these values take effect over any padding that call
		// sets. Fractions are truncated.
		this.setPadding((int)this.viewStyle.getPadding().left, (int)this.viewStyle.getPadding().top,
				(int)this.viewStyle.getPadding().right, (int)this.viewStyle.getPadding().bottom);

	}

	@Override
	public final ViewNode getStyle() {
		return this.viewStyle;
	}

	@Override
	public final void setBindKey(String name) {
		this.name = name;
	}

	@Override
	public final String getBindKey() {
		return this.name;
	}

	@Override
	public final void setRenderer(TemplateRenderer loader) {
		this.loader = loader;
	}

	@Override
	public final TemplateRenderer getRenderer() {
		return this.loader;
	}

	@Override
	public final void setDataMap(Map dataMap) {
		this.dataMap = dataMap;

	}

	@Override
	public final Map getDataMap() {
		return this.dataMap;
	}

	@Override
	public final void setBounds(DRRect bounds) {
		this.bounds = bounds;
		DRUtil.applyBounds(this, bounds);
	}

	@Override
	public final DRRect getBounds() {
		return this.bounds;
	}

	@Override
	public final void runScript() {

		if (this.dataMap != null) {
			ActionRunner activeAction = (ActionRunner) dataMap.get("loadscript");
			if (activeAction != null)
				activeAction.restart();
		}
	}

	@Override
	public final void applyLayout() {
		// Unlike the image views, this does not re-bind the value, so the typed text survives a
		// layout change.
		DRUtil.notifyOrientationChanged(this);
	}
}
