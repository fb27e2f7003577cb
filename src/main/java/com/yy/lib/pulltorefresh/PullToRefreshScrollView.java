/*
 * ScrollView version of the pull-to-refresh widget. It is pull-down only, since it keeps the
 * default mode and the default bottom check, and the top counts as reached when the scroll offset
 * is 0.
 */
package com.yy.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 类名称：PullToRefreshScrollView.java
 * 功能简述: 可下拉刷新的ScrollView，布局里写在本控件内的唯一子布局放进ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}
}
