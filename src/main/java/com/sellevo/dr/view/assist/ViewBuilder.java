package com.sellevo.dr.view.assist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.AnimationImageView;
import com.sellevo.dr.view.DRBindableView;
import com.sellevo.dr.view.DRLayoutView;
import com.sellevo.dr.view.DRTextView;
import com.sellevo.dr.view.DRVideoView;
import com.sellevo.dr.view.EditTextView;
import com.sellevo.dr.view.ImageViewWidget;
import com.sellevo.dr.view.AnimatedSwitchView;
import com.sellevo.dr.view.PullRefreshListView;
import com.sellevo.dr.view.WebViewContainer;

import java.util.ArrayList;

/**
 * Layout objects converter-builder.
 */
public final class ViewBuilder {

    private TemplateRenderer host;
    private static int LOADING_ID = 0x1384;

    public ViewBuilder(TemplateRenderer host) {
        this.host = host;
    }

    /**
     * Build layout structure with default parent bounds.
     * @param root Root layout node.
     * @return Root layout view.
     */
    private View buildTree(ViewNode root) {
        return buildTreeWith(root, new DRRect());
    }

    /**
     * Build layout structure with passed superSize.
     * @param root Root layout node.
     * @param superSize Parent container bounds.
     * @return Root layout view.
     */
    private View buildTreeWith(ViewNode root, DRRect superSize) {
        View parent = this.createWidget(root, superSize);
        if (parent == null) {
            return null;
        } else {
            // recursively build widget children
            for (ViewNode subNode : (ArrayList<ViewNode>) root.getChildren()) {
                buildChild(subNode, parent, true);
            }
        }
        return applyContent(parent, root);
    }

    /**
     * Create root layout view with original template information.
     * @param name Root layout node.
     * @param superSize Parent container bounds.
     * @return Root layout view.
     */
    public final View createView(String name, DRRect superSize) {
        View result = null;
        ViewNode root = (ViewNode) host.getTemplates().get(name);
        if (root != null) {
            result = buildTreeWith(root, superSize);
        }
        if (result != null) {
            host.getNamedViews().put(name, result);
        }
        return result;
    }

    /**
     * Attach a sub-structure layout view to given substrate.
     * @param origViewName View name in the template.
     * @param substrate Substrate foundation view.
     * @return Attached result view, or null when the template has no view of that name.
     */
    public final View attachView(String origViewName, View substrate) {
        ViewNode root = (ViewNode) host.getTemplates().get(origViewName);
        View result = root == null ? null : this.buildChild(root, substrate, false);
        if (result != null) {
            host.getNamedViews().put(origViewName, result);
        }
        return result;
    }

    /**
     * Build layout widget according to the passed styled node.
     * @param node Styled ViewNode.
     * @param superSize Parent container bounds.
     * @return Layout view.
     */
    private View createWidget(ViewNode node, DRRect superSize) {
        DRRect bounds = DRUtil.resolveRect(superSize, node.getMargin(), node.isCenter());
        DRBindableView widget = null;
        Context context = ((ViewLoader) host).getContext();
        switch (node.getType()) {
        case DRViewSimple:
            widget = new DRLayoutView(context);
            break;
        case DRViewImage:
            widget = new ImageViewWidget(context);
            break;
        case DRViewText:
            widget = new DRTextView(context);
            break;
        case DREditText:
            widget = new EditTextView(context);
            break;
        case DRViewHtml:
            widget = new WebViewContainer(context);
            break;
        case DRViewMedia:
            widget = new DRVideoView(context);
            break;
        case DRViewTable:
            widget = new PullRefreshListView(context);
            break;
        case DRViewInterstitial:
            widget = new AnimatedSwitchView(context);
            break;
        case DRViewAnimation:
            widget = new AnimationImageView(context);
            break;
        default:
            widget = null;
            break;
        }
        if (widget != null) {
            widget.setRenderer(host);
            widget.setStyle(node);
            widget.setBounds(bounds);
            if (node.getName() != null) {
                widget.setBindKey(node.getName());
            }
        }
        return (View) widget;
    }

    /**
     * Binds the node's "content" to its view, once the view's children are built and registered.
     */
    private static View applyContent(View view, ViewNode node) {
        if (view != null && node.getContent() != null) {
            ((DRBindableView) view).setValue(node.getContent());
        }
        return view;
    }

    /**
     * Build child layout (DR view).
     * @param node Styled ViewNode.
     * @param parent Parent view.
     * @param attach Whether to add the built view to the parent.
     * @return Current built view. 建立父子关系树
     */
    private View buildChild(ViewNode node, View parent, boolean attach) {
        DRRect superSize;
        if (parent instanceof DRBindableView) {
            superSize = DRRect.copy(((DRBindableView) parent).getBounds());
        } else {
            superSize = new DRRect(0.0F, 0.0F, DRConfig.screenWidth,
                    DRConfig.screenHeight);
        }
        View current = this.createWidget(node, superSize);
        if (attach && current != null) {
            ((ViewGroup) parent).addView(current);
            DRUtil.fireViewLoad(current);
        }
        // A node of a type with no widget has no view to build its children in.
        if (current == null || node.getChildren() == null || node.getChildren().size() == 0) {
            return applyContent(current, node);
        } else {
            for (ViewNode subNode : (ArrayList<ViewNode>) node.getChildren()) {
                buildChild(subNode, current, true);
            }
        }
        return applyContent(current, node);
    }

    /**
     * Build a node and its children under the given parent.
     *
     * @param child node to build
     * @param parent parent view
     * @param attach whether to add the built view to the parent
     * @return Created view instance.
     */
    public final View buildSubtree(ViewNode child, View parent, boolean attach) {
        DRRect superSize;
        if (parent instanceof DRBindableView) {
            superSize = DRRect.copy(((DRBindableView) parent).getBounds());
        } else {
            superSize = new DRRect(0.0F, 0.0F, DRConfig.screenWidth, DRConfig.screenHeight);
        }
        View widget = this.createWidget(child, superSize);

        if (attach && widget != null) {
            ((ViewGroup) parent).addView(widget);
            DRUtil.fireViewLoad(widget);
        }

        if (widget == null || child.getChildren() == null || child.getChildren().size() == 0) {
            return applyContent(widget, child);
        } else {
            for (ViewNode subNode : (ArrayList<ViewNode>) child.getChildren()) {
                buildChild(subNode, widget, true);
            }
        }
        return applyContent(widget, child);
    }

    public ViewBuilder() {
        super();
    }

    private static void showLoading(RelativeLayout relativeLayout) {
        View loading = relativeLayout.findViewById(LOADING_ID);
        if (loading == null) {
            LinearLayout loadingRoot = new LinearLayout(
                    relativeLayout.getContext());
            loadingRoot.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams rootLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            loadingRoot.setLayoutParams(rootLP);
            loadingRoot.setId(LOADING_ID);
            ProgressBar bar = new ProgressBar(relativeLayout.getContext(),
                    null, android.R.attr.progressBarStyle);
            LinearLayout.LayoutParams barLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bar.setLayoutParams(barLP);
            TextView tv = new TextView(relativeLayout.getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setText("数据加载中，请稍后...");
            LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLP.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, relativeLayout
                    .getContext().getResources().getDisplayMetrics());
            tvLP.gravity = Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(tvLP);
            loadingRoot.addView(bar);
            loadingRoot.addView(tv);
            relativeLayout.addView(loadingRoot);
        }
    }

    private static void hideLoading(RelativeLayout relativeLayout) {
        View loadingRoot = relativeLayout.findViewById(LOADING_ID);
        if (loadingRoot != null && loadingRoot.getParent() != null) {
            if (loadingRoot.getParent() instanceof ViewGroup) {
                ViewGroup parentVG = (ViewGroup) loadingRoot.getParent();
                parentVG.removeView(loadingRoot);
            }
        }
    }
}
