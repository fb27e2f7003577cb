/*
 * A vertical layout that stacks a hidden header tip, a view built by the subclass that takes all
 * leftover height, and a hidden footer tip, and turns vertical drags into refresh or load-more
 * callbacks. onInterceptTouchEvent records the down point and claims the gesture once
 * checkDragStart sees a qualifying drag. After that, onTouchEvent updates the tips while the
 * finger moves and calls release when it lifts. The dragging direction and the refreshing flag are
 * shared by these methods: while refreshing is true every touch passes through until
 * onRefreshComplete clears it. Subclasses supply the view and say when it sits at its top or
 * bottom edge.
 */
package com.yy.lib.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 类名称：PullToRefreshBase.java
 * 功能简述: 下拉刷新控件的基类。竖直的LinearLayout，上面是提示文字，中间是可刷新的View（T），下面是上拉提示。
 * 可刷新的View在顶部时向下拖动超过PULL_DISTANCE_DP松开即刷新；在底部时向上拖动（Mode.BOTH）松开即加载更多。
 * 布局里写在本控件内的子View会加到可刷新的View里（例如ScrollView唯一的子布局）。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 不能拖动刷新 */
		DISABLED,
		/** 只能下拉 */
		PULL_FROM_START,
		/** 下拉刷新和上拉加载都可以 */
		BOTH
	}

	/** 松开即刷新所需的拖动距离 */
	private static final int PULL_DISTANCE_DP = 60;

	/**
	 * Tip texts above and below the refreshable view. Both start GONE and are shown only during a
	 * drag or, for the header, a running refresh.
	 */
	private final TextView headerText;
	private final TextView footerText;
	private final T refreshableView;
	/**
	 * Movement in pixels that still counts as a tap; a drag starts only after the vertical
	 * distance exceeds it.
	 */
	private final int touchSlop;
	/**
	 * Release threshold in pixels: 60 dp times the screen density, e.g. 120 px at density 2.0. The
	 * int cast drops any fraction.
	 */
	private final int pullDistance;

	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * Set by a pull-down released past the threshold and cleared only by onRefreshComplete. While
	 * it is set, both touch methods return false, so touches pass to the child.
	 */
	private boolean refreshing = false;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	/**
	 * Down position of the current gesture. Every drag distance is measured from here, not from
	 * the previous move event.
	 */
	private float initialX;
	private float initialY;
	/** 1 正在下拉，-1 正在上拉，0 没有拖动 */
	private int dragging = 0;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);

		// super.addView bypasses this class's addView override. For the footer that matters,
		// because by then refreshableView exists and the override would put the footer inside it.
		headerText = createTipView(context);
		super.addView(headerText, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This runs inside the base constructor, before any subclass field initializers, so
		// implementations must not rely on their own fields.
		refreshableView = createRefreshableView(context);
		// A height of 0 with weight 1 lets the refreshable view fill whatever height the two tips
		// leave.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerText = createTipView(context);
		super.addView(footerText, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建可刷新的View，在构造时调用
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * 可刷新的View是否在顶部（可以下拉）
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 可刷新的View是否在底部（可以上拉），默认不能
	 */
	protected boolean isReadyForPullEnd() {
		// The default keeps pull-up off even in Mode.BOTH, because checkDragStart also needs this
		// method to return true.
		return false;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/**
	 * 结束正在刷新状态，可以再次下拉
	 */
	public void onRefreshComplete() {
		// Only the header needs hiding here, since release and cancel already hide the footer.
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	/**
	 * 布局里的子View加到可刷新的View里
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children declared in XML inside this widget arrive here during inflation. They go into
		// the refreshable view when it is a ViewGroup; otherwise they are appended after the
		// footer.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the widget is disabled or refreshing, the gesture is never claimed, so the child
		// scrolls normally.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		// Each gesture starts fresh: the down point is stored and any earlier drag direction is
		// forgotten.
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a direction is chosen it is kept for the rest of the gesture, so a drag cannot
			// flip between pull-down and pull-up.
			if (dragging == 0) {
				checkDragStart(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = 0;
			break;
		}
		// Returning true takes the remaining events away from the child, which receives
		// ACTION_CANCEL. Later events then arrive at onTouchEvent.
		return dragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子View没有接收按下事件时由这里接着处理拖动
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = 0;
			// Returning true for the down event is what keeps the following move and up events
			// coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag can also start here when no child took the down event. dy is signed and
			// positive downward.
			if (dragging == 0) {
				checkDragStart(ev);
			}
			if (dragging != 0) {
				showPull(ev.getY() - initialY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A release without a qualifying drag does nothing, but dragging is still reset for
			// the next gesture.
			if (dragging != 0) {
				release(ev.getY() - initialY);
			}
			dragging = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag never fires a callback; both tips are simply hidden.
			if (dragging != 0) {
				headerText.setVisibility(View.GONE);
				footerText.setVisibility(View.GONE);
			}
			dragging = 0;
			return true;
		}
		return false;
	}

	/**
	 * 竖直方向移动超过touchSlop时，按方向和可刷新View的位置决定是否开始拖动
	 */
	private void checkDragStart(MotionEvent ev) {
		// The move must be mostly vertical as well as past the slop. With a slop of 16 px, dx=30,
		// dy=20 starts nothing, while dx=5, dy=20 starts a pull-down if the view is at its top.
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			// Pull-down is allowed in any mode that reaches here, because DISABLED was filtered by
			// the callers. Pull-up additionally requires Mode.BOTH and the bottom check.
			if (dy > 0 && isReadyForPullStart()) {
				dragging = 1;
			} else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
				dragging = -1;
			}
		}
	}

	private void showPull(float dy) {
		if (dragging > 0) {
			// The hint switches once the distance reaches the threshold. With pullDistance 120 px,
			// a drag of 119 px shows the pull hint and a drag of 120 px shows the release hint.
			headerText.setText(dy >= pullDistance ? "松开立即刷新" : "下拉刷新");
			headerText.setVisibility(View.VISIBLE);
		} else {
			// dy is negative when pulling up, so it is negated before the comparison.
			footerText.setText(-dy >= pullDistance ? "松开加载更多" : "上拉加载更多");
			footerText.setVisibility(View.VISIBLE);
		}
	}

	private void release(float dy) {
		footerText.setVisibility(View.GONE);
		// Only a pull-down past the threshold enters the refreshing state and blocks touches. The
		// caller must call onRefreshComplete to end it.
		if (dragging > 0 && dy >= pullDistance) {
			refreshing = true;
			headerText.setText("正在刷新...");
			headerText.setVisibility(View.VISIBLE);
			// Both listener kinds are notified when both are set. OnRefreshListener gets the same
			// onRefresh for pull-down and pull-up, so it cannot tell the two apart.
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			}
			if (onRefreshListener2 != null) {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		} else if (dragging < 0 && -dy >= pullDistance) {
			// 上拉加载不进入刷新状态（不挡住下拉），调用者不必结束它
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			}
			if (onRefreshListener2 != null) {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else {
			// On a short pull, the header shown during the drag is hidden again and no callback
			// fires.
			headerText.setVisibility(View.GONE);
		}
	}

	private TextView createTipView(Context context) {
		TextView tv = new TextView(context);
		// 10 dp of top and bottom padding, converted to pixels with the screen density.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, padding, 0, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tv.setTextColor(Color.parseColor("#999999"));
		tv.setVisibility(View.GONE);
		return tv;
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
