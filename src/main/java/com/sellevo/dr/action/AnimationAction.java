/*
 * Starts or stops a view animation chosen by a numeric type. The arguments are a view selector,
 * the type, an optional comma-separated parameter string, a duration in milliseconds, a repeat
 * count and an interpolator class name. Types that build an Animation share a final step that
 * applies the settings and starts it; the stop, visibility and flip types act directly and leave
 * animation null. Unlisted types do nothing and still return true.
 */
package com.sellevo.dr.action;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.sellevo.dr.config.DRConfig;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.AnimatedSwitchView;
import com.sellevo.dr.view.AnimationImageView;
import com.sellevo.dr.view.DRBindableView;
import com.sellevo.dr.view.DRExtendedView;

import java.util.ArrayList;
import java.util.Map;

public final class AnimationAction extends Action {
	@Override
	public final boolean execute(ArrayList arrayList, ActionRunner runner,
			Map map) {
		if (arrayList == null || arrayList.size() < 2) {
			return false;
		}

		String viewSelector = (String) arrayList.get(0);
		int aniType = Integer.parseInt(arrayList.get(1).toString());

		Animation animation = null;
		
		View view = (View) runner.host.evaluate(viewSelector, 'v', null);
		if (view == null)
			return false;
		// 提取特殊参数
		String[] aniParams = null;
		if (arrayList.size() > 2) {
			String param = arrayList.get(2).toString();
			aniParams = param.split(",");
		}
		// Absent later arguments mean one second per cycle, repeating without end.
		long duration = 1000;
		if (arrayList.size() > 3) {
			String durationStr = arrayList.get(3).toString();
			duration = Long.parseLong(durationStr);
		}
		int repeatCount = Animation.INFINITE;
		if (arrayList.size() > 4) {
			String repeatCountStr = arrayList.get(4).toString();
			repeatCount = Integer.parseInt(repeatCountStr);
		}
		String interpolator = null;
		if (arrayList.size() > 5) {
			interpolator = arrayList.get(5).toString();
		}
		// 根据效果类型创建动画对象
		switch (aniType) {
		// 旋转动画
		case 1:
			// Full turn around the view's own center, after its stored bounds are applied to it
			// again.
			DRUtil.applyBounds(view, ((DRBindableView)view).getBounds());
			animation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
					RotateAnimation.RELATIVE_TO_SELF, 0.5F);
			break;
		// 停止运行动画
		case 2:
			// Only stops: an AnimationImageView's own animation is stopped, other views drop their
			// running animation, and animation stays null, so nothing new starts.
			if (view instanceof AnimationImageView) {
				AnimationImageView i = ((AnimationImageView) view);
				if (i.animation != null) {
					i.animation.stop();
				}
			} else {
				view.clearAnimation();
			}
			break;
		//更换背景色
		case 4:
			// After finishRefresh, a view with an update callback gets its current visibility set
			// again. One without a callback is hidden for "main.deep" and shown for "main.table",
			// and any other selector leaves it unchanged.
			if(view instanceof DRExtendedView){
				DRExtendedView extendedView = (DRExtendedView) view;
				extendedView.finishRefresh();
				if(extendedView.hasUpdateCallback()){
					if(extendedView.isVisible()){
						extendedView.setVisible(true);
					}else{
						extendedView.setVisible(false);
					}
				}else{
					if("main.deep".equals(viewSelector)){
						extendedView.setVisible(false);
					}else if("main.table".equals(viewSelector)){
						extendedView.setVisible(true);
					}
				}
			}
			break;
		// 透明度渐变
		case 5:
			// A given parameter string must hold at least the from and to alpha; without one the
			// view fades in from 0 to 1.
			float fromAlpha = aniParams != null ? Float.parseFloat(aniParams[0]) : 0f;
			float toAlpha = aniParams != null ? Float.parseFloat(aniParams[1]) : 1f;
			animation = new AlphaAnimation(fromAlpha, toAlpha);
			break;
		// 缩放动画
		case 6:
			// Eight parameters in order: x from, x to, y from, y to, pivot x type, pivot x value,
			// pivot y type, pivot y value; the default grows from nothing to full size around the
			// center.
			float fromXScale = aniParams != null ? Float.parseFloat(aniParams[0]) : 0;
			float toXScale = aniParams != null ? Float.parseFloat(aniParams[1]) : 1;
			float fromYScale = aniParams != null ? Float.parseFloat(aniParams[2]) : 0;
			float toYScale = aniParams != null ? Float.parseFloat(aniParams[3]) : 1;
			int pivotXType = aniParams != null ? Integer.parseInt(aniParams[4]) : Animation.RELATIVE_TO_SELF;
			float pivotXValue = aniParams != null ? Float.parseFloat(aniParams[5]) : 0.5f;
			int pivotYType = aniParams != null ? Integer.parseInt(aniParams[6]) : Animation.RELATIVE_TO_SELF;
			float pivotYValue = aniParams != null ? Float.parseFloat(aniParams[7]) : 0.5f;
			animation = new ScaleAnimation(fromXScale, toXScale, fromYScale,
					toYScale, pivotXType, pivotXValue, pivotYType, pivotYValue);
			break;
		// 位移动画
		case 7:
			// 位移的起点和终点
			float fromX = aniParams != null ? Float.parseFloat(aniParams[0])*DRConfig.scale : 600;
			// Parameters are multiplied by DRConfig.scale, so "100,0,0,0" with a scale of 2 slides
			// from 200 to 0 pixels, while the default start of 600 is not scaled; fill-after keeps
			// the view at its end point.
			float toX = aniParams != null ? Float.parseFloat(aniParams[1])*DRConfig.scale : 0;
			float fromY = aniParams != null ? Float.parseFloat(aniParams[2])*DRConfig.scale : 0;
			float toY = aniParams != null ? Float.parseFloat(aniParams[3])*DRConfig.scale : 0;
			animation = new TranslateAnimation(fromX, toX, fromY, toY);
			animation.setFillAfter(true);
			break;
		// 淡入淡出切换动画
		case 8:
			// Both fades use a fixed 1000 ms rather than the duration argument, and flipping only
			// starts when the view's bound value list has more than one item.
			AlphaAnimation animIn = new AlphaAnimation(0, 1);
			animIn.setDuration(1000);
			AlphaAnimation animOut = new AlphaAnimation(1, 0);
			animOut.setDuration(1000);
			if (view instanceof AnimatedSwitchView) {
				ArrayList dataItems = (ArrayList)((DRBindableView)view).getValue();
				if (dataItems.size() > 1) {
					((AnimatedSwitchView) view).setInAnimation(animIn);
					((AnimatedSwitchView) view).setOutAnimation(animOut);
					((AnimatedSwitchView) view).startFlipping();
				}
			}
			break;
		}
		//设定动画参数，播放
		if(animation!=null){
			animation.setDuration(duration);
			try {
				// The interpolator class is loaded by name and built with its no-argument
				// constructor; if that fails, the error is logged and setInterpolator is skipped,
				// but the duration, repeat count and start still apply.
				animation
						.setInterpolator(interpolator == null ? new LinearInterpolator()
								: (Interpolator) Class
										.forName(interpolator, false, AnimationAction.class.getClassLoader())
										.asSubclass(Interpolator.class).newInstance());
			} catch (InstantiationException e) {
				Logger.error(e+"");
			} catch (IllegalAccessException e) {
				Logger.error(e+"");
			} catch (ClassNotFoundException e) {
				Logger.error(e+"");
			}
			animation.setRepeatCount(repeatCount);
			view.startAnimation(animation);
		}

		return true;
	}
}
