/*
 * Carries out the view command named by args[0]: hide, enable, close, bind, select, script, show,
 * loadani, content or frame. Each command checks its own argument count and returns false on a
 * mismatch, while a handled or unrecognised command returns true. Named views are found through
 * findView, which asks the runner's host either within the runner's view or with no scope view.
 * Values come from the host's or renderer's evaluate and render with '$' as the marker. show
 * builds a new view through the loader's view builder and puts it into a found container after
 * hiding that container's children.
 */
package com.sellevo.dr.action;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.sellevo.dr.cache.ViewLoader;
import com.sellevo.dr.pkg.PackageHelper;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.view.DRBindableView;
import com.sellevo.dr.view.DRExtendedView;
import com.sellevo.dr.view.DRStyledView;
import com.sellevo.dr.view.assist.ViewTreeParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public   final class ViewAction extends Action {
	@Override
	public final boolean execute(final ArrayList args, final ActionRunner runner, final Map data) {
		// Only an empty list is refused here; each command below checks its own count, and an
		// unrecognised command falls through to return true.
		if(args.size() <= 0){
			return false;
		}
		// args[0] and the other text arguments are cast to String, so they must be String values.
		final String cmd = (String)args.get(0);
		if("hide".equals(cmd)){
			if(args.size() != 3){
				return false;
			}
			String viewName = (String)args.get(1);
			Logger.print("drsdk 显示窗口："+viewName);
			// parseBoolean is true only for "true" in any letter case, so any other text, such as
			// "yes", counts as show.
			boolean hide = Boolean.parseBoolean((String)args.get(2));
			hideView(viewName, hide,runner);
		}else if("enable".equals(cmd)){

			if(args.size() != 3){
				return false;
			}
			String viewName = (String)args.get(1);
			boolean enable = Boolean.parseBoolean((String)args.get(2));
			setViewClickable(viewName,enable,runner);

		}else if("close".equals(cmd)){
			if(args.size() !=2 && args.size() != 3){
				return false;
			}
			String viewName = (String)args.get(1);
			// Closing "main" releases the host, closes the loader's view and releases the
			// PackageHelper, and only then does removeView detach the named view; the host must be
			// a ViewLoader here.
			if(viewName.equals("main")){
				runner.host.release();
				ViewLoader loader = (ViewLoader)runner.host;
				loader.closeView();
				PackageHelper helper = PackageHelper.getInstance(loader.getContext());
				helper.release();
			}
			Log.d("drsdk","关闭窗口："+viewName);
			removeView(viewName,runner);
		}else if("bind".equals(cmd)){
			if(args.size() != 3){
				return false;
			}
			String viewName = (String)args.get(1);
			String dataName = (String)args.get(2);
			bindData(viewName,dataName,runner);
		}else if("select".equals(cmd)){
			if (args.size() != 3) {
				return false;
			}
			String viewName = (String)args.get(1);
			String dataName = (String)args.get(2);
			selectData(viewName,dataName,runner);

		}else if("script".equals(cmd)){
			if(args.size() != 3){
				return false;
			}
			String viewName = (String)args.get(1);
			String script = (String)args.get(2);
			runScript(script, viewName, runner);
		}else if("show".equals(cmd)){
			// show needs a view name and a package type; an optional fourth argument names the
			// data key.
			if(args.size() != 3 && args.size() != 4){
				return false;
			}

			String viewName = (String)args.get(1);
			String packageType = (String)args.get(2);
			String dataKey = null;
			if (args.size() == 4) {
				dataKey = (String) args.get(3);
			}
			Log.d("drsdk","展示窗口："+viewName);
			showView(viewName, packageType, dataKey, runner);
		}else if("loadani".equals(cmd)){
			if (args.size() != 3) {
				return false;
			}
			String viewName = (String) args.get(1);
			Boolean.parseBoolean((String) args.get(2));
			// loadani only looks the view up through preloadView and changes nothing on it.
			preloadView(viewName, runner);
		}else if("content".equals(cmd)){
			if (args.size() != 2) {
				return false;
			}

			String value = (String) args.get(1);

			// content acts on runner.view itself, which must be a DRBindableView; the value is
			// rendered before it is set.
			View view = runner.view;
			value = runner.host.render(value,runner.view);
			Log.d("drsdk","设置内容："+value);
			((DRBindableView) view).setValue(value);
		}else if("frame".equals(cmd)){
			// Exactly four margins are expected, taken in order from args[1] to args[4]. Bounds
			// are then recomputed against the parent's bounds, or the screen when the parent is
			// not a template view (none, or the host's container).
			if (args.size() != 5) {
				return false;
			}
			final ArrayList margins = new ArrayList();
			// String.valueOf turns any argument into text before the margins are parsed; for
			// example, an Integer 12 becomes "12".
			String r1 = String.valueOf(args.get(1));
			String r2 = String.valueOf(args.get(2));
			String r3 = String.valueOf(args.get(3));
			String r4 = String.valueOf(args.get(4));
			margins.add(r1);
			margins.add(r2);
			margins.add(r3);
			margins.add(r4);
			DRRect frame = ViewTreeParser.parseMargin(margins);
			DRBindableView view = (DRBindableView) runner.view;
			// The margin is stored in the style first because resolveRect reads it back from
			// there, together with isCenter.
			view.getStyle().setMargin(frame);
			final DRRect rparent = runner.view.getParent() instanceof DRBindableView ? DRRect
					.copy(((DRBindableView) runner.view.getParent()).getBounds())
					: DRRect.copy(DRUtil
							.getScreenRect(((ViewLoader) runner.host).getContext()));
			final DRRect bounds = DRUtil.resolveRect(rparent,
					view.getStyle().getMargin(), view.getStyle().isCenter());
			view.setBounds(bounds);

		}
		return true;
	}


	/**
	 * A GONE view is shown only when hide is false, and a VISIBLE view is hidden only when hide is
	 * true. INVISIBLE views are left untouched. A DRExtendedView records whether the
	 * view is shown.
	 */
	private static void hideView(final String name, final boolean hide, ActionRunner runner) {
		final View view = findView(name,runner);
		if (view == null) {
			return;
		}
		if (view.getVisibility() == View.GONE && !hide) {
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
			view.setVisibility(View.VISIBLE);
			if (view instanceof DRExtendedView) {
				((DRExtendedView) view).setVisible(true);
			}
		} else if (view.getVisibility() == View.VISIBLE) {
			// A VISIBLE view with hide false keeps its visibility; only its DRExtendedView flag is
			// set.
			if (hide) {
				view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out));
				view.setVisibility(View.GONE);
				if (view instanceof DRExtendedView) {
					((DRExtendedView) view).setVisible(false);
				}
			} else if (view instanceof DRExtendedView) {
				((DRExtendedView) view).setVisible(true);
			}
		}
	}

	private static void removeView(String viewName, ActionRunner runner) {
		final View view = findView(viewName,runner);
		if (view == null) {
			return;
		}
		final ViewGroup p = (ViewGroup) view.getParent();
		// A detached view has no parent, so nothing is removed; otherwise the parent's remaining
		// children are shown again after the removal.
		if (p == null) {
			return;
		}
		p.removeView(view);
		DRUtil.showChildren(p);
	}

	private static void setViewClickable(String viewName, boolean enable, ActionRunner runner) {
		final View view = findView(viewName, runner);
		if (view == null) {
			return;
		}
		view.setClickable(enable);
	}

	private static void bindData(final String viewName, final String key, ActionRunner runner) {
		final View view = findView(viewName, runner);
		// evaluate runs before the null check, with the possibly null view as scope; a null view
		// or value leaves everything unchanged.
		final Object value = runner.host.evaluate(key, '$', view);
		if (view == null || value == null) {
			return;
		}
		((DRBindableView) view).setValue(value);
	}

	private static void selectData(String viewName, String key,ActionRunner runner) {
		final View view = findView(viewName, runner);
		final Object value = runner.host.evaluate(key, '$', view);
		// selected is on only for the exact key "data.select".
		boolean selected = "data.select".equals(key);
		if (view == null || !(view instanceof DRStyledView)) {
			return;
		}
		// Only a List value is applied; for example, key "data.select" yielding a List colours the
		// view as selected.
		if (value == null || !(value instanceof List)) {
			return;
		}

		((DRStyledView) view).applyColors(value, selected);

	}

	private static void runScript(final String script, final String viewName, ActionRunner runner) {
		View view = findView(viewName,runner);
		if(view == null || ((DRBindableView)view).getDataMap() == null)return;
		// The script argument is a key in the view's data map whose entry must be an ActionRunner;
		// restarting that runner reruns the script, and a missing entry does nothing.
		ActionRunner sr = (ActionRunner) ((DRBindableView)view).getDataMap().get(script);
		if(sr == null)return;
		sr.restart();
	}

	/**
	 * 得到一个自定义控件，但是不刷新它
	 */
	private static void preloadView(String name, ActionRunner runner) {
		findView(name,runner);
	}

	/**
	 * 显示自定义控件
	 */
	private static void showView(String name, String packageType,String key, ActionRunner runner) {
		ViewLoader loader = (ViewLoader) runner.host;
		final DRBindableView sourceView = (DRBindableView) runner.view;
		// Without a data key the view is shown with no data.
		Object data = key == null ? null : getViewData(key, (View) sourceView);

		// When data is a Map, its "ptype" entry, when present, overrides the given package type.
		Map dataMap = data instanceof Map ? (Map) data : null;
		String pt;
		if(dataMap != null && (pt = (String)dataMap.get("ptype")) != null){
			packageType = pt;
		}
		// The target container is looked up by name; when it is missing or not a ViewGroup nothing
		// is shown, though the data was already evaluated.
		View preloadView = findView(name,runner);
		if (preloadView != null && preloadView instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) preloadView;
			for (int i = 0; i < vg.getChildCount(); i++) {
				final View child = vg.getChildAt(i);
				if (child != null) {
					if(child instanceof DRStyledView){
						Logger.debug("testtjt",((DRStyledView)child).isItemSelected() ? "选中" : "未选择");
					}else{
						Logger.debug("testtjt","类型没有匹配上................");
					}
					// Every current child is hidden, so the newly attached view is the only one
					// visible in the container.
					child.setVisibility(View.GONE);
				}
			}
			// The view builder makes a view for packageType from the container; a null result
			// leaves the children hidden and adds nothing.
			DRBindableView showView = (DRBindableView) loader.getViewBuilder()
					.attachView(packageType, preloadView);
			if (showView == null) {
				return;
			}
			if (data != null) {
				showView.setValue(data);
			}
			((View) showView).setTag(18);
			((ViewGroup)preloadView).addView((View) showView);
		}
	}

	private static Object getViewData(final String key, final View sourceView) {
		// "self" returns the source view's current value. Any other key is evaluated through the
		// view's renderer with '$' and no view scope.
		if ("self".equals(key)) {
			return ((DRBindableView) sourceView).getValue();
		}
		final Object data = ((DRBindableView) sourceView).getRenderer().evaluate(key,'$', null);
		return data;
	}


	private static View findView(String viewName, ActionRunner runner) {
		View preloadView = null;
		// A name starting with 'v' is searched without that letter within runner.view's scope, so
		// "vlist" finds "list" from runner.view, while "list" is searched with a null scope; an
		// empty name makes charAt throw.
		if (viewName.charAt(0) == 'v') {
			String name = viewName.substring(1);
			preloadView = runner.host.findView(name, runner.view);

		} else {
			preloadView = runner.host.findView(viewName, null);
		}
		return preloadView;
	}
}
