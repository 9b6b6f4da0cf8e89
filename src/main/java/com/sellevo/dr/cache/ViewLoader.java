/*
 * Loads a view description by key and builds it into a caller's RelativeLayout, inheriting the
 * template and expression state of TemplateRenderer. show checks its arguments, stores the screen
 * size and passes a ViewLoadCallback to AppConfig.load. That callback configures a fresh
 * ViewLoader and calls startLoad, which shows a progress dialog and asks the ImageLoader to fetch
 * the key. onLoaded parses the data, stores child nodes in templates, builds the main view into
 * the container and reports it to the delegate; parse or build failures report didViewOpen(null).
 * closeView detaches the main view again and reports didViewClose.
 */
package com.sellevo.dr.cache;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.sdk.DRSdk;
import com.sellevo.dr.sdk.DRSdkInterface;
import com.sellevo.dr.view.DRBindableView;
import com.sellevo.dr.view.assist.ViewBuilder;
import com.sellevo.dr.view.assist.ViewNode;
import com.sellevo.dr.view.assist.ViewTreeParser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * View 加载引擎类
 */
public final class ViewLoader extends TemplateRenderer implements DRBindingTarget {
    private static long lastLoadTime = 0;
    private ViewTreeParser treeParser = null;
    private ViewBuilder viewBuilder = null;
    private RelativeLayout container = null;
    /**
     * -1 until setRequestId; ViewLoadCallback sets it from the show tag.
     */
    private int requestId = -1;
    /**
     * Applied to the main view with setTag in onLoaded; -1 until setViewTag.
     */
    private int viewTag = -1;
    /**
     * Set in onLoaded once the main view is built; closeView relies on it.
     */
    private View mainView = null;
    private Context context = null;

    public ViewLoader() {
        treeParser = new ViewTreeParser();
        viewBuilder = new ViewBuilder(this);
    }

    /**
     * The instanceof test only fails for null, so a null container is logged and dropped.
     */
    public static void show(int tag, RelativeLayout container, Context context, DRSdkInterface delegate, int sessionid) {
        if (!(container instanceof RelativeLayout)) {
            Log.d("drsdk", " 传进来的view is not RelativeLayout 类型");
            return;
        }
        if (delegate == null) {
            Log.d("drsdk", "delegate没有实现DRSdkInterface接口");
            return;
        }
        // The screen size is stored in static DRConfig fields shared by every loader, and each
        // show call overwrites it.
        DRRect screenRect = DRUtil.getScreenRect(context);
        DRConfig.screenWidth = screenRect.width;
        DRConfig.screenHeight = screenRect.height;

        // The callback later gives the new loader tag as its request id and sessionid as its view
        // tag.
        AppConfig.load(tag, context, new ViewLoadCallback(context, tag, container, delegate, sessionid));
    }

    static void initDensity(Context context) {
        // Scale and base density both become the display density, in global DRConfig fields.
        float density = DRUtil.getDisplayMetrics(context).density;
        DRConfig.scale = density;
        DRConfig.baseDensity = density;
    }

    /**
     * The dialog is shown before the load starts and is dismissed in onLoaded or onLoadError. If
     * showing it throws, for example on a context that cannot host a dialog, false is returned.
     */
    boolean startLoad(String key) {
        try {
            // The themed ProgressDialog constructor exists only from Honeycomb on, so older
            // versions use the plain one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadingDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                loadingDialog = new ProgressDialog(context);
            }
            loadingDialog.setMessage("数据加载中，请稍后...");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            // This loader is passed as the DRBindingTarget, whose onLoaded and onLoadError are
            // implemented below.
            getImageLoader().load(key, this);
            return true;
        } catch (Exception e) {
            Logger.error(DRUtil.getStackTraceText(e));
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showLoadingDialog() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            loadingDialog  = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        }else{
            loadingDialog  = new ProgressDialog(context);
        }
        loadingDialog.setMessage("数据加载中，请稍后...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }
    private ProgressDialog loadingDialog = null;
    private void dismissDialog() {
       // The dialog is dismissed only when the context is a live Activity and the dialog is
       // showing; otherwise it is left as it is.
       if(isActivityAlive(context) && loadingDialog!=null && loadingDialog.isShowing()){
           loadingDialog.dismiss();
       }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isActivityAlive(Context context){
        Activity activity = null;
        boolean isAlive = true;
        if(context instanceof Activity){
            activity = (Activity) context;
        }
        if(activity==null){
             return false;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
         if(activity.isDestroyed() || activity.isFinishing()){
             isAlive=false;
             Logger.error("Activity is invalid. "+ "isDestoryed-->" + activity.isDestroyed() + ""+" isFinishing-->"+activity.isFinishing());
         }
        }else{
            if(activity.isFinishing()){
                isAlive=false;
                Logger.error("Activity is invalid. "+ "isFinishing-->"+activity.isFinishing());
            }
        }
        return  isAlive;
    }
     @Override
    public final void onLoadError(Throwable error) {
         // The error argument is not used, and the delegate must already be set because it is
         // called directly.
         dismissDialog();
         getSdkDelegate().didViewOpen(null);
    }

    @Override
    public final void onLoaded(String key, Object data) {
        boolean suc = true;
         // Empty or unparseable data ends like a failed load: the dialog goes and the delegate
         // hears didViewOpen(null).
         if (DRUtil.isEmpty(data)) {
            suc = false;
        } else {
            // Only the root's direct children are stored as templates; the root node itself is not
            // kept.
            ViewNode node = treeParser.parse(data);
            if (node == null) {
                suc = false;
            } else {
                ArrayList childs = node.getChildren();
                for (Iterator iter = childs.iterator(); iter.hasNext(); ) {
                    ViewNode child = (ViewNode) iter.next();
                    // Child nodes are stored in templates by name; a repeated name replaces the earlier
                    // node.
                    getTemplates().put(child.getName(), child);
                }
            }
        }

        if (suc) {
            dismissDialog();
           // The view named "main" is built through viewBuilder and sized to the container's rect.
           DRRect r = DRUtil.getRelativeRect(container);
            View mv = viewBuilder.createView("main", r);
            //view 创建异常
            if(mv==null){
                getSdkDelegate().didViewOpen(null);
                return;
            }
            this.mainView = mv;
            mainView.setTag(viewTag);
            // With a null container, the view is built and kept in mainView but is not attached,
            // recorded or reported to the delegate.
            if (container != null) {
                container.addView(mv);
                // openViews is global; closeView removes the same view from it again.
                DRConfig.openViews.add(mv);
                // A load event is fired only when the built view carries a data map.
                if (((DRBindableView) mv).getDataMap() != null) {
                    DRUtil.fireLoad(mv);
                }
                // The delegate hears about the view before DRSdk.layoutScreen runs for the
                // context.
                if(getSdkDelegate()!=null){
                    getSdkDelegate().didViewOpen(mv);
                    DRSdk.layoutScreen(context);
                }
            }
        } else {
            onLoadError(null);
        }
    }

    /*
    * 打开View(第一个)
    * */
    private void attachMainView() {
        DRRect r = DRUtil.getRelativeRect(container);
        View mv = viewBuilder.createView("main", r);
        //view 创建异常
        if(mv==null){
            getSdkDelegate().didViewOpen(null);
            return;
        }
        this.mainView = mv;
        mainView.setTag(viewTag);
        if (container != null) {
            container.addView(mv);
            if (((DRBindableView) mv).getDataMap() != null) {
                DRUtil.fireLoad(mv);
            }
            if(getSdkDelegate()!=null){
                getSdkDelegate().didViewOpen(mv);
                DRSdk.layoutScreen(context);
            }
        }
    }
   /*
   * 解析视图数据，登记子节点
   * */

    private boolean loadDataMap(Object data) {
        boolean processed = true;
        if (DRUtil.isEmpty(data)) {
            processed = false;
        } else {
            ViewNode node = treeParser.parse(data);
            if (node == null) {
                processed = false;
            } else {
                ArrayList children = node.getChildren();
                for (Iterator iter = children.iterator(); iter.hasNext(); ) {
                    ViewNode child = (ViewNode) iter.next();
                    getTemplates().put(child.getName(), child);
                }
            }
        }
        return processed;
    }

    public final void closeView() {
        // Must follow a successful attach in onLoaded, since mainView and its parent are used
        // directly. The view leaves its parent and openViews before the delegate hears
        // didViewClose.
        ViewGroup p = (ViewGroup) this.mainView.getParent();
        p.removeView(mainView);
        DRConfig.openViews.remove(this.mainView);
         getSdkDelegate().didViewClose(this.mainView);
    }

    private RelativeLayout getContainer() {
        return container;
    }

    public final void setContainer(RelativeLayout rlayout) {
        this.container = rlayout;
    }

    private int getRequestId() {
                return requestId;
    }

    public final void setRequestId(int tag) {
        this.requestId = tag;
    }

    public final ViewBuilder getViewBuilder() {
        return viewBuilder;
    }

    private void setViewBuilder(ViewBuilder vb) {
        this.viewBuilder = vb;
    }

    public final View getMainView() {
        return mainView;
    }

    private void setMainView(View mView) {
        this.mainView = mView;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * The context serves the progress dialog, the Activity liveness check and '#' lookups in
     * TemplateRenderer.evaluate.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    private int getViewTag() {
        return viewTag;
    }

    public final void setViewTag(int tag) {
        this.viewTag = tag;
    }
}
