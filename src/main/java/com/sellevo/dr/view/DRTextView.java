/*
 * Shows a bound value as text, styled from a ViewNode and optionally drawn over a background
 * bitmap. setStyle turns the style into gravity, single-line mode, font size, colour, underline,
 * strike-through, bold and padding scaled by DRConfig.scale, and it clears any cached image.
 * setValue stores either the value or the renderer's result for the style's format, then shows its
 * string form. When the style's margin has no width, alignLayout pins the view left, centre or
 * right in its RelativeLayout parent; setValue and setBounds both call it. The background image is
 * requested once per style and arrives through onLoaded.
 */
package com.sellevo.dr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.view.assist.AlignMode;
import com.sellevo.dr.view.assist.FontStyle;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bindable text view with style-driven alignment, font and background image.
 */
public final class DRTextView extends TextView implements DRBindingTarget,
		DRStyledView {

	/**
	 * The last [text, background] colour list applied; an equal list passed again is ignored.
	 */
	private Object colorPair;
	/**
	 * Selection flag recorded together with the last colour pair applied.
	 */
	private boolean itemSelected;

	private DRRect bounds;
	private Map dataMap;
	private TemplateRenderer renderer;

	private Object value;
	private ViewNode style;
	private String bindKey;
	private Bitmap image;
	/**
	 * Set once the current style's image has been requested, so onDraw asks only once.
	 */
	private boolean imageRequested;

	public DRTextView(Context c) {
		super(c);
		colorPair = null;
		itemSelected = false;
		bounds = new DRRect();
		dataMap = null;
		renderer = null;
		value = null;
		style = null;
		bindKey = null;
		image = null;
		imageRequested = false;
	}

	/**
	 * Restarts the "loadscript" ActionRunner from the data map when present; setValue here does
	 * not call it, while bindEntry does after setting a value.
	 */
	@Override
	public final void runScript() {
		if (dataMap != null) {
			final ActionRunner proc = (ActionRunner) dataMap.get("loadscript");
			if (proc != null) {
				proc.restart();
			}
		}
	}

	@Override
	public final void setValue(final Object v) {
		if (value != null && v != null && value.equals(v)) {
			return;
		}
		value = v;

		// With a non-empty format the stored value becomes the rendered result rather than v.
		// Later equality checks compare against that result, and the renderer must be set.
		if (style.getFormat() != null && !style.getFormat().equals("")) {
			value = renderer.render(style.getFormat(), this);
		}

		// The stored value must be non-null here, because its string form becomes the text.
		setText(value.toString());

		// Re-aligns only when the margin lacks a width or a height; alignLayout itself acts only
		// on a zero width.
		if (style.getMargin().width == 0 || style.getMargin().height == 0) {
			alignLayout();
		}

	}

	/**
	 * Applies a [text color, background color] pair.
	 */
	@Override
	public final void applyColors(final Object c, final boolean selected) {
		// Anything but a two-element list is ignored. The list is cast to ArrayList and its
		// elements must be strings that Color.parseColor accepts. For example, ["#000000",
		// "#FFFFFF"] gives black text on a white background.
		if (c != null) {
			if (c instanceof List) {
				if (((List) c).size() != 2) {
					return;
				}
				if (colorPair != null && colorPair.equals(c)) {
					return;
				}
				colorPair = c;
				final ArrayList colors = (ArrayList) colorPair;
				final int fore = Color.parseColor((String) colors.get(0));
				final int back = Color.parseColor((String) colors.get(1));

				setTextColor(fore);
				setBackgroundColor(back);

				// The flag changes only when a new pair is applied; an equal pair passed with
				// another selected value leaves the flag unchanged.
				itemSelected = selected;
			}
		}
	}

	@Override
	public final boolean isItemSelected() {
		return itemSelected;
	}

	@Override
	public final Object getValue() {
		return value;
	}

	@Override
	public final void setStyle(final ViewNode s) {
		if (style != null && s != null && style.equals(s)) {
			return;
		}
		style = s;
		// A new style may name another background image: it is asked for afresh.
		image = null;
		imageRequested = false;
		
		// vCenter adds vertical centering. Any alignment other than left or center is
		// treated as right.
		if (AlignMode.DRAlignLeft == style.getAlignment()) {
			setGravity(style.vCenter ? Gravity.CENTER_VERTICAL
					| Gravity.LEFT : Gravity.LEFT);
		} else if (style.getAlignment() == AlignMode.DRAlignCenter) {
			setGravity(Gravity.CENTER);
		} else {
			setGravity(style.vCenter ? Gravity.CENTER_VERTICAL
					| Gravity.RIGHT : Gravity.RIGHT);
		}
		setEllipsize(TruncateAt.END);
		// Single-line mode follows the style only when no background image is named.
		if (TextUtils.isEmpty(style.getBackground().getImage())) {
			setSingleLine(style.isSingleLine());
		}
		setTextSize(style.getFontSize());
		setTextColor((int)style.getFontColor());
		
		if(style.getFontStyle() != null) {
			// Each flag bit in the font style turns on its own paint effect, so one style can
			// carry several of them, such as underline and bold together.
			if((style.getFontStyle().getFlags() & FontStyle.DRFontUnderLine.getValue()) > 0) {
				getPaint().setUnderlineText(true);
			}
			
			if((style.getFontStyle().getFlags() & FontStyle.DRFontDELETE.getValue()) > 0) {
				getPaint().setStrikeThruText(true);
			}
			if((style.getFontStyle().getFlags() & FontStyle.DRFontBold.getValue()) > 0) {
				getPaint().setFakeBoldText(true);
			}
		}

		DRUtil.applyStyle(this, s);
		
		// Padding is given in style units, multiplied by DRConfig.scale and truncated: a left
		// padding of 10 at scale 1.5 gives 15 pixels.
		setPadding((int)(style.getPadding().left * DRConfig.scale), (int)(style.getPadding().top * DRConfig.scale), 
				(int)(style.getPadding().right * DRConfig.scale), (int)(style.getPadding().bottom * DRConfig.scale));
	}

	@Override
	public final void applyLayout() {
		DRUtil.notifyOrientationChanged(this);
	}

	@Override
	public final ViewNode getStyle() {
		return style;
	}

	@Override
	public final void setBindKey(final String k) {
		bindKey = k;
	}

	@Override
	public final String getBindKey() {
		return bindKey;
	}

	@Override
	public final void setRenderer(final TemplateRenderer r) {
		renderer = r;
	}

	@Override
	public final TemplateRenderer getRenderer() {
		return renderer;
	}

	@Override
	public final void setDataMap(final Map dm) {
		dataMap = dm;
	}

	@Override
	public final Map getDataMap() {
		return dataMap;
	}

	@Override
	public final void setBounds(final DRRect bt) {
		bounds = bt;
		DRUtil.applyBounds(this, bounds);

		// A zero bound width or height also triggers re-alignment, though alignLayout changes
		// nothing unless the margin width is zero.
		if (style.getMargin().width == 0 || style.getMargin().height == 0
				|| bounds.width == 0 || bounds.height == 0) {
			alignLayout();
		}
	}

	@Override
	public final DRRect getBounds() {
		return bounds;
	}

	@Override
	public final void onLoadError(Throwable error) {
		Logger.error("DRTextView request image failure:"+error);
	}

	@Override
	public final void onLoaded(String url, Object data) {
		if (data != null && data instanceof Bitmap) {
			image = (Bitmap) data;
			invalidate();
		}
	}

	/**
	 * Without a width, positions the view in its parent by its alignment.
	 */
	private void alignLayout() {
		if (style.getMargin().width == 0) {
			// The layout params are cast to RelativeLayout.LayoutParams, so the view must already
			// sit in a RelativeLayout with params set.
			LayoutParams rl = (LayoutParams) this.getLayoutParams();

			if (style.getAlignment() == AlignMode.DRAlignRight) {
				rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				// Margin x is truncated before scaling and again after: x of 3.7 at scale 1.5
				// becomes 3 * 1.5 = 4.5, stored as 4.
				rl.rightMargin = (int) ((int) (style.getMargin().x) * DRConfig.scale);
				setLayoutParams(rl);
			} else if (style.getAlignment() == AlignMode.DRAlignCenter) {
				rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// A centred view gets no side margin.
				setLayoutParams(rl);

			} else {
				rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				rl.leftMargin = (int) ((int) (style.getMargin().x) * DRConfig.scale);
				setLayoutParams(rl);
			}
		}
	}

	/**
	 * Until the bitmap arrives, the method returns without drawing the text. Once the bitmap is
	 * there, it is drawn over the measured size and the text is drawn on top.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected final void onDraw(Canvas canvas) {
		if (style.getBackground() != null && !TextUtils.isEmpty(style.getBackground().getImage())) {
			if (image == null) {
				if (!imageRequested) {
					renderer.getImageLoader().load(
							style.getBackground().getImage(), this);
					imageRequested = true;
				}
				return;
			} else {
				DRRect frame = new DRRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight());
				DRUtil.drawTextureRegion(style.getBackground(), canvas, frame, image);
			}
		}
		super.onDraw(canvas);
	}
}
