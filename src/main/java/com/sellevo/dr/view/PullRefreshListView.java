/*
 * A ListView with a pull-to-refresh header that is hidden by a negative top padding equal to its
 * measured height. setStyle builds that header, and initHeader holds the same construction.
 * onTouchEvent then drives a small state machine (idle, pull, release, refreshing):
 * updateHeaderState brings the arrow, spinner and texts in line with each state, and the padding
 * tracks one third of the finger distance. Lifting the finger in the release state calls a
 * RefreshTask built from the "update" ActionRunner in dataMap, and finishRefresh closes the header
 * again. setValue takes a Map, runs the "hasitem"/"noitem" scripts, registers that task, installs
 * a RefreshAdapter and starts the arrow image load that ends in onLoaded. setStyle must come
 * first, because setValue writes to timeText and reads style.
 */
package com.sellevo.dr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevo.dr.action.ActionRunner;
import com.sellevo.dr.cache.TemplateRenderer;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.util.DRRect;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.util.DensityUtils;
import com.sellevo.dr.util.Logger;
import com.sellevo.dr.view.assist.ViewNode;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PullRefreshListView extends ListView implements AbsListView.OnScrollListener, DRBindingTarget,DRExtendedView {

	/**
	 * Pull distance is (currentY - startY) / 3 compared against headerHeight: below it the state
	 * is pull-to-refresh, at or above it the state is release-to-refresh.
	 */
	private static final int STATE_RELEASE_TO_REFRESH = 0;// 松开刷新状态
	private static final int STATE_PULL_TO_REFRESH = 1;// 下拉刷新状态
	private static final int STATE_REFRESHING = 2;// 正在刷新...
	private static final int STATE_IDLE = 3;// 默认状态
	/**
	 * In this state touch moves and releases are ignored, and updateHeaderState leaves the header
	 * untouched.
	 */
	private static final int STATE_DONE = 4;
	/**
	 * Same value as STATE_IDLE, so the STATE_DEFAULT case in updateHeaderState is the branch that
	 * idle takes.
	 */
	private static final int STATE_DEFAULT = 3;// 默认状态

	private boolean isVisible = false;// 是否可见、

	private LinearLayout headerLayout;// 头元素
	private RotateAnimation pullAnimation;
	private RotateAnimation releaseAnimation;
	private TextView tipText;// 提示文本
	private TextView timeText;// 更新时间
	private int state;// 当前状态
	/**
	 * Y coordinate where the current pull began, taken on ACTION_DOWN or on the first move while
	 * at the top.
	 */
	private int startY;// 执行动作前的划动位置
	/**
	 * Measured header height in pixels; a top padding of -headerHeight hides the header exactly.
	 */
	private int headerHeight;// 头的高度
	private boolean isPulling;// 是否正在下拉
	private ImageView arrowImage;// 箭头
	private ProgressBar progressBar;
	/**
	 * Set on entering release-to-refresh, so the next switch back to pull plays the reverse arrow
	 * animation; updateHeaderState clears it.
	 */
	private boolean fromRelease;
	private RefreshTask updateCallback;
	/**
	 * Gates all pull handling in onTouchEvent; it becomes true only once setValue finds an
	 * "update" script, and setStyle resets it to false.
	 */
	private boolean hasUpdateCallback;

	/**
	 * Refreshed on every touch event from firstVisibleItem.
	 */
	public boolean atTop = false;// 是否在顶部

	// 绑定基本数据
	private Context context;
	private DRRect bounds = new DRRect();
	private Map dataMap = null;
	private TemplateRenderer loader = null;
	private Object data = null;
	/**
	 * Always this; set in the constructor.
	 */
	private PullRefreshListView self;
	private ViewNode style = null;
	private String bindKey = null;
	/**
	 * Child views keyed by bind key, filled by addView(View).
	 */
	private Map registeredViews = null;
	
	@Override
	public void runScript() {
		if (this.dataMap != null) {
			ActionRunner actor = (ActionRunner) this.dataMap.get("loadscript");
			if (actor != null) {
				actor.restart();
			}
		}
	}

	private void setUpdateCallback(RefreshTask callback) {
		this.updateCallback = callback;
		this.hasUpdateCallback = true;
	}

	/**
	 * 图片异步加载回调
	 * 
	 * @param bitmap
	 */
	@Override
	public void onLoaded(String url, Object bitmap) {
		if (bitmap != null) {
			this.arrowImage.setImageBitmap((Bitmap) bitmap);
		}
	}

	/**
	 * 图片异步加载失败回调
	 * 
	 * @param error
	 */
	@Override
	public void onLoadError(Throwable error) {
		// 加载失败
		Logger.error("DRListView head image request failure:" + error);
	}

	// 重新布局
	@Override
	public void applyLayout() {
		DRUtil.notifyOrientationChanged(this);
	}

	/**
	 * The header is not built here, so tipText, timeText and arrowImage stay null until setStyle
	 * (or initHeader) runs.
	 */
	public PullRefreshListView(Context context) {
		super(context);
		this.context = context;
		self = this;
		this.registeredViews = new HashMap();
	}

	/**
	 * Builds the header, measures it and attaches it hidden. Unlike setStyle, it does not remove
	 * an earlier header first, so each call adds another header view.
	 */
	private void initHeader(Context context) {
		
		// A transparent cache colour hint lets the background show through while the list scrolls.
		this.setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
		this.headerLayout = new LinearLayout(context);
		// 头部布局
		RelativeLayout rl = new RelativeLayout(context);
		// 创建标题和时间文本显示布局
		LinearLayout textLayout = new LinearLayout(context);
		// RelativeLayout.LEFT_OF needs a real id on textLayout, so the arrow and spinner can be
		// placed to its left.
		textLayout.setId(DRUtil.nextId());
		textLayout.setOrientation(LinearLayout.VERTICAL);
		// 提示信息
		tipText = new TextView(context);
		tipText.setText("下拉刷新");
		tipText.setTextSize(12);
		LinearLayout.LayoutParams tipLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		tipText.setLayoutParams(tipLayout);
		// 时间
		timeText = new TextView(context);
		LinearLayout.LayoutParams timeLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		timeLayout.setMargins(0, DensityUtils.dip2px(this.context, 3), 0, 0);
		timeText.setTextSize(12);
		timeText.setLayoutParams(timeLayout);
		// 添加到文字布局中
		textLayout.addView(tipText);
		textLayout.addView(timeText);

		RelativeLayout.LayoutParams txtLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		textLayout.setLayoutParams(txtLayout);
		textLayout.setGravity(Gravity.CENTER);

		// 创建箭头图标
		arrowImage = new ImageView(context);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowParams.addRule(RelativeLayout.LEFT_OF, textLayout.getId());
		// setMargins also writes a right margin of 0, which the next line then replaces with 10dp;
		// the -35dp left margin pulls the arrow toward the text.
		arrowParams.setMargins(DensityUtils.dip2px(this.context, -35), 0, 0, 0);
		arrowParams.rightMargin = DensityUtils.dip2px(context, 10);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);
		arrowImage.setMaxHeight(DensityUtils.dip2px(context, 36));
		arrowImage.setLayoutParams(arrowParams);

		// 加载动画
		progressBar = new ProgressBar(context);	
		
		RelativeLayout.LayoutParams paramsPr = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsPr.width = DensityUtils.dip2px(this.context, 30);
		paramsPr.height = DensityUtils.dip2px(this.context, 30);
		paramsPr.setMargins(DensityUtils.dip2px(this.context, -40), 0, 0, 0);
		paramsPr.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsPr.addRule(RelativeLayout.LEFT_OF, textLayout.getId());
		paramsPr.rightMargin = DensityUtils.dip2px(context, 10);
		// INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift when it
		// appears.
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setLayoutParams(paramsPr);

		// 添加头元素
		rl.addView(textLayout);
		rl.addView(arrowImage);
		rl.addView(progressBar);
		rl.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtils.dip2px(this.context, 60)));
		this.headerLayout.addView(rl);
		// Bottom gravity keeps the row against the list edge, so shrinking the negative top
		// padding slides it into view from above.
		this.headerLayout.setGravity(Gravity.BOTTOM);

		// 头部箭头动画
		pullAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullAnimation.setInterpolator(new LinearInterpolator());
		pullAnimation.setDuration(250);
		pullAnimation.setFillAfter(true);
		releaseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		releaseAnimation.setInterpolator(new LinearInterpolator());
		releaseAnimation.setDuration(200);
		releaseAnimation.setFillAfter(true);

		// 测量基本数据
		android.view.ViewGroup.LayoutParams params = this.headerLayout
				.getLayoutParams();
		// The header is not attached yet, so it usually has no layout params; full width and wrap
		// height are assumed.
		if (params == null) {
			params = new android.view.ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 means UNSPECIFIED with size 0, so the width is left unconstrained;
		// only the height result is used.
		int childwMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);

		int lpHeight = params.height;
		int childhMeasureSpec;
		// WRAP_CONTENT is negative, so this branch measures the height unconstrained and the row's
		// fixed 60dp decides it.
		if (lpHeight > 0) {
			childhMeasureSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childhMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		this.headerLayout.measure(childwMeasureSpec, childhMeasureSpec);
		this.headerHeight = this.headerLayout.getMeasuredHeight();
		// 向上偏移头部高度，将头部隐藏
		this.headerLayout.setPadding(0, -1 * this.headerHeight, 0, 0);
		this.headerLayout.invalidate();
		// A null data object and isSelectable false keep the header from being clicked or selected
		// like a data row.
		this.addHeaderView(this.headerLayout, null, false);
		// The scroll listener keeps firstVisibleItem current; the touch handling depends on it to
		// know the list is at the top.
		this.setOnScrollListener(this);// 设置滚动监听
		this.state = STATE_IDLE;
		this.hasUpdateCallback = false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an update callback the list behaves like a plain ListView.
		if (hasUpdateCallback) {
			this.atTop = (firstVisibleItem == 0);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下
				// A pull starts only when position 0, the header, is the first visible item,
				// meaning the list is scrolled to the top.
				if (firstVisibleItem == 0 && !isPulling) {// 在顶部
					isPulling = true;
					// 记录以后的划动位置
					this.startY = (int) event.getY();
				}
				break;
			// 释放正在划动的手指
			case MotionEvent.ACTION_UP:
				
				// A release is ignored while a refresh runs or in STATE_DONE. Pull-to-refresh
				// collapses back to idle, and release-to-refresh pins the header open and fires
				// the update. The two checks run in sequence, and the first one cannot lead into
				// the second.
				if(state==STATE_REFRESHING || state == STATE_DONE) {
					//正在重新加载
				}else{
					// 判断是否可以刷新
					if (state == STATE_PULL_TO_REFRESH) {
						state = STATE_IDLE;
						updateHeaderState();
					}
					// 触发更新操作
					if (state == STATE_RELEASE_TO_REFRESH) {
						state = STATE_REFRESHING;
						updateHeaderState();
						this.triggerUpdate();
					}
				}
				isPulling = false;
				fromRelease = false;

				break;

			// The gesture was taken away mid-pull: the header closes and the pull ends.
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
					state = STATE_IDLE;
					updateHeaderState();
				}
				isPulling = false;
				fromRelease = false;
				break;

			// When the finger went down away from the top, the pull begins on the first move that
			// finds the list at the top, measured from that move's Y.
			case MotionEvent.ACTION_MOVE:// 滑动

				int tmpY = (int) event.getY();// 当前y

				if (!isPulling && firstVisibleItem == 0) {// 在顶部
					isPulling = true;
					// 记录以后的划动位置
					this.startY = tmpY;
				}
				// Each check below sees the state the previous one may have set, so a single move
				// event can pass through several transitions.
				if (state != STATE_REFRESHING && isPulling && state != STATE_DONE) {

					/** 松开刷新 **/

					if (state == STATE_RELEASE_TO_REFRESH) {
						// setSelection(0) keeps the list pinned to the top while the header
						// stretches.
						setSelection(0);
						// 改变成下拉刷新状态
						if (((tmpY - startY) / 3 < headerHeight)
								&& (tmpY - startY) > 0) {
							state = STATE_PULL_TO_REFRESH;
							updateHeaderState();
						} else if (tmpY - startY <= 0) {// 不拉了
							state = STATE_IDLE;
							updateHeaderState();
						}
					}
					/** 下拉刷新 **/

					if (state == STATE_PULL_TO_REFRESH) {
						setSelection(0);
						// 改变成松开刷新状态
						if ((tmpY - startY) / 3 >= headerHeight) {
							state = STATE_RELEASE_TO_REFRESH;
							fromRelease = true;
							updateHeaderState();
						} else if (tmpY - startY <= 0) {// 不拉了
							state = STATE_IDLE;
							updateHeaderState();
						}
					}
					// Any downward movement from idle opens the header in the pull state.
					if (state == STATE_IDLE) {
						if (tmpY - startY > 0) {
							state = STATE_PULL_TO_REFRESH;
							updateHeaderState();
						}
					}

					// Example with headerHeight 120: a 150 px pull gives a padding of -120 + 50 =
					// -70, so 50 px of the header shows.
					if (state == STATE_PULL_TO_REFRESH) {
						headerLayout.setPadding(0, -1 * 
								headerHeight + (tmpY - startY) / 3, 0, 0);
					}
					// Past the threshold the padding goes positive, for example 450 / 3 - 120 = 30
					// px of extra space above the header.
					if (state == STATE_RELEASE_TO_REFRESH) {
						headerLayout.setPadding(0, (tmpY - startY) / 3
								- headerHeight, 0, 0);
					}
				}
				break;
			}
		}	
		// The event is always passed on, so normal scrolling and item touches keep working during
		// a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 根据状态更新头显示
	 */
	private void updateHeaderState() {
		// Maps this.state onto the header widgets; callers set state first and then call this
		// method.
		switch (this.state) {
		case STATE_RELEASE_TO_REFRESH:// 释放刷新状态
			this.arrowImage.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.tipText.setVisibility(View.VISIBLE);
			this.timeText.setVisibility(View.VISIBLE);
			this.arrowImage.clearAnimation();
			// Entering release flips the arrow to point the other way.
			this.arrowImage.startAnimation(pullAnimation);
			this.tipText.setText("松开刷新");
			this.tipText.setTextColor(Color.parseColor("#74797F"));

			break;

		case STATE_PULL_TO_REFRESH:// 下拉刷新状态

			this.progressBar.setVisibility(View.GONE);
			this.tipText.setVisibility(View.VISIBLE);
			this.timeText.setVisibility(View.VISIBLE);
			this.arrowImage.clearAnimation();
			this.arrowImage.setVisibility(View.VISIBLE);
			// The reverse rotation plays only when coming back from release; the flag is cleared
			// so it plays once.
			if (fromRelease) {
				fromRelease = false;
				this.arrowImage.clearAnimation();
				this.arrowImage.startAnimation(releaseAnimation);
				this.tipText.setText("下拉刷新");
				this.tipText.setTextColor(Color.parseColor("#74797F"));
			} else {
				this.tipText.setText("下拉刷新");
				this.tipText.setTextColor(Color.parseColor("#74797F"));

			}
			break;

		case STATE_REFRESHING:// 正在刷新状态
			// Zero padding shows the full header for the whole refresh.
			headerLayout.setPadding(0, 0, 0, 0);
			this.progressBar.setVisibility(View.VISIBLE);
			this.arrowImage.clearAnimation();
			this.arrowImage.setVisibility(View.GONE);
			this.tipText.setText("正在刷新...");
			this.tipText.setTextColor(Color.parseColor("#74797F"));
			this.timeText.setVisibility(View.VISIBLE);
			break;
		case STATE_DONE:

			break;
		case STATE_DEFAULT:// 默认状态
			// Re-hides the header. The arrow is not made visible here; the pull case restores it
			// on the next drag.
			headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
			this.progressBar.setVisibility(View.GONE);
			this.arrowImage.clearAnimation();
			this.tipText.setText("下拉刷新");
			this.tipText.setTextColor(Color.parseColor("#74797F"));
			this.timeText.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean hasUpdateCallback() {
		return this.hasUpdateCallback;
	}

	/**
	 * 更新时间
	 */
	@Override
	public void finishRefresh() {

		// Ends a refresh: back to idle, which hides the header, stamps the time in the device
		// locale, and scrolls to the top.
		this.state = STATE_IDLE;
		this.timeText.setText("最近更新:" + new Date().toLocaleString());
		this.timeText.setTextColor(Color.parseColor("#74797F"));
		
		this.updateHeaderState();
		this.setSelection(0);
		
	}

	private void triggerUpdate() {
		// With no task the release still shows the refreshing header, which stays open until
		// finishRefresh.
		if (this.updateCallback != null) {
			this.updateCallback.execute();
		}
	}

	/**
	 * Measures any view the same way the header is measured: unconstrained width, and an exact
	 * height when a positive height is set.
	 */
	private static void measureView(View view) {
		/**
		 * 根据view的参数获取测量规则
		 */
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childwMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;

		int childhMeasureSpec;
		if (lpHeight > 0) {
			childhMeasureSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childhMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childwMeasureSpec, childhMeasureSpec);

	}

	/**
	 * Writes to timeText, so the header must already be built by setStyle or initHeader.
	 */
	private void setAdapterWithTime(BaseAdapter adapter) {
		timeText.setText("最近更新:" + new Date().toLocaleString());
		timeText.setTextColor(Color.parseColor("#74797F"));
		super.setAdapter(adapter);
	}

	/**
	 * Updated by onScroll. Position 0 is the header, so 0 means the list is at the top.
	 */
	private int firstVisibleItem;

	@Override
	public void setValue(Object value) {
		
		Map items = null;
		
		// An equal non-null value is skipped entirely: no scripts, no new adapter and no image
		// load.
		if (this.data != null && value != null && this.data.equals(value)) {
			return;
		}

		this.data = value;
		
		// A null or non-Map value is still stored as data, but the adapter and scripts are left
		// unchanged.
		if(this.data instanceof Map){
			items = (Map) value;
		}else{
			return;
		}
		if (this.dataMap != null) {
			// 根据是否有数据执行对应脚本
			// "hasitem" runs for a non-empty map, "noitem" for an empty one.
			ActionRunner actor = (ActionRunner) this.dataMap
					.get((items.size() > 0) ? "hasitem"
							: "noitem");
			// For example an empty map runs "noitem" and a map with three entries runs "hasitem".
			if (actor != null) {
				actor.restart();
			}

			// 判断特定的 拉动刷新
			actor = (ActionRunner) this.dataMap.get("update");
			if (actor != null) {
				// Without an "update" entry, hasUpdateCallback keeps whatever value it already
				// had.
				this.setUpdateCallback(new RefreshTask(actor));
			}
		}
		
		this.setAdapterWithTime(new RefreshAdapter(this, items));
		
		// 异步加载图片部分
		try {
			// A missing renderer or style throws here; it is caught and logged so the data still
			// shows. The result arrives in onLoaded or onLoadError.
			this.loader.getImageLoader().load(this.self.style.getRefreshUrl(), this);
		} catch (Exception e) {
			Logger.error(String.valueOf(e));
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;// 获取当前时刻第一个可见项
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public Object getValue() {
		return this.data;
	}

	@Override
	public void setStyle(ViewNode style) {
		// An equal style returns early and keeps the current header. Otherwise the header is
		// rebuilt from scratch.
		if (this.style != null && this.style.equals(style)) {
			return;
		}

		this.style = style;
		DRUtil.applyStyle(this, style);
	
		
		Context context = this.context;
		PullRefreshListView self = this;
		if (self.headerLayout != null) {
			// The old header is removed first so only one refresh header is ever attached.
			self.removeHeaderView(self.headerLayout);
		}
		self.setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
		self.headerLayout = new LinearLayout(context);
		// 头部布局
		RelativeLayout rl = new RelativeLayout(context);
		// 创建标题和时间文本显示布局
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setId(DRUtil.nextId());
		textLayout.setOrientation(LinearLayout.VERTICAL);
		// 提示信息
		self.tipText = new TextView(context);
		self.tipText.setText("下拉刷新");
		self.tipText.setTextSize(12);
		LinearLayout.LayoutParams tipLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		self.tipText.setLayoutParams(tipLayout);
		// 时间
		self.timeText = new TextView(context);
		LinearLayout.LayoutParams timeLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		timeLayout.setMargins(0, DensityUtils.dip2px(self.context, 3), 0, 0);
		self.timeText.setTextSize(12);
		self.timeText.setLayoutParams(timeLayout);
		// 添加到文字布局中
		textLayout.addView(self.tipText);
		textLayout.addView(self.timeText);

		RelativeLayout.LayoutParams txtLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		txtLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		textLayout.setLayoutParams(txtLayout);
		textLayout.setGravity(Gravity.CENTER);

		// 创建箭头图标
		self.arrowImage = new ImageView(context);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
		arrowParams.addRule(RelativeLayout.LEFT_OF, textLayout.getId());
		arrowParams.setMargins(DensityUtils.dip2px(self.context, -35), 0, 0, 0);
		arrowParams.rightMargin = DensityUtils.dip2px(context, 10);
		self.arrowImage.setMinimumWidth(70);
		self.arrowImage.setMinimumHeight(50);
		self.arrowImage.setMaxHeight(DensityUtils.dip2px(context, 36));
		self.arrowImage.setLayoutParams(arrowParams);

		// 加载动画
		self.progressBar = new ProgressBar(context);
		
		RelativeLayout.LayoutParams paramsPr = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsPr.width = DensityUtils.dip2px(self.context, 30);
		paramsPr.height = DensityUtils.dip2px(self.context, 30);
		paramsPr.setMargins(DensityUtils.dip2px(self.context, -40), 0, 0, 0);
		paramsPr.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsPr.addRule(RelativeLayout.LEFT_OF, textLayout.getId());
		paramsPr.rightMargin = DensityUtils.dip2px(context, 10);
		self.progressBar.setVisibility(View.INVISIBLE);
		self.progressBar.setLayoutParams(paramsPr);

		// 添加头元素
		rl.addView(textLayout);
		rl.addView(self.arrowImage);
		rl.addView(self.progressBar);
		// Fixed 60dp row, as in initHeader; its measured height becomes headerHeight below.
		rl.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DensityUtils.dip2px(self.context, 60)));
		self.headerLayout.addView(rl);
		self.headerLayout.setGravity(Gravity.BOTTOM);

		// 头部箭头动画
		self.pullAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		self.pullAnimation.setInterpolator(new LinearInterpolator());
		self.pullAnimation.setDuration(250);
		self.pullAnimation.setFillAfter(true);
		self.releaseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		self.releaseAnimation.setInterpolator(new LinearInterpolator());
		self.releaseAnimation.setDuration(200);
		self.releaseAnimation.setFillAfter(true);

		// 测量基本数据
		android.view.ViewGroup.LayoutParams params = self.headerLayout
				.getLayoutParams();
		if (params == null) {
			params = new android.view.ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childwMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);

		int lpHeight = params.height;
		int childhMeasureSpec;
		if (lpHeight > 0) {
			childhMeasureSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childhMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		self.headerLayout.measure(childwMeasureSpec, childhMeasureSpec);
		self.headerHeight = self.headerLayout.getMeasuredHeight();
		// 向上偏移头部高度，将头部隐藏
		self.headerLayout.setPadding(0, -1 * self.headerHeight, 0, 0);
		self.headerLayout.invalidate();
		// The new header starts hidden, and its timeText is empty until the next setValue or
		// finishRefresh.
		self.addHeaderView(self.headerLayout, null, false);
		self.setOnScrollListener(self);// 设置滚动监听
		self.state = STATE_IDLE;
		// Clearing the flag disables pull-to-refresh until a later setValue registers an "update"
		// script again.
		self.hasUpdateCallback = false;
	}

	@Override
	public ViewNode getStyle() {
		return this.style;
	}

	/**
	 * Replaces adding a child to the list with registration under the view's bind key. The view
	 * must be a DRBindableView, and a repeated key replaces the earlier view.
	 */
	public void addView(View view) {
		// 注册
		if (view == null) {
			return;
		}
		this.registeredViews.put(((DRBindableView) view).getBindKey(), view);
	}

	@Override
	public void setBindKey(String key) {
		this.bindKey = key;
	}

	@Override
	public String getBindKey() {
		return this.bindKey;
	}

	@Override
	public void setRenderer(TemplateRenderer renderer) {
		this.loader = renderer;
	}

	@Override
	public TemplateRenderer getRenderer() {
		return this.loader;
	}

	@Override
	public void setDataMap(Map params) {
		this.dataMap = params;
	}

	@Override
	public Map getDataMap() {
		return this.dataMap;
	}

	@Override
	public void setBounds(DRRect r) {
		this.bounds = r;
		// The list gets new bounds, and then any RefreshAdapter is told to rebuild its rows.
		DRUtil.applyBounds(this, r);
		// After new bounds, a RefreshAdapter is told to redraw its rows. With a header the list
		// holds it inside a HeaderViewListAdapter.
		ListAdapter adapter = self.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) self.getAdapter()).getWrappedAdapter() : self.getAdapter();
		// The instanceof check also filters out null and adapters of other types.
		if (adapter != null
				&& adapter instanceof RefreshAdapter) {
			((RefreshAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	public DRRect getBounds() {
		return this.bounds;
	}

	@Override
	public void setVisible(boolean b) {
		// Shows the list or removes it from layout entirely; isVisible() answers the
		// choice.
		if (b) {
			if (this.getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.getVisibility() != View.GONE) {
				this.setVisibility(View.GONE);
			}
		}
		// The requested flag is stored even when the visibility already matched.
		this.isVisible = b;
	}

	@Override
	public boolean isVisible() {
		return this.isVisible;
	}
	/**
	 * Returns the live map, not a copy, so changes through it affect this list.
	 */
	public Map getRegisteredViews() {
		return registeredViews;
	}
}
