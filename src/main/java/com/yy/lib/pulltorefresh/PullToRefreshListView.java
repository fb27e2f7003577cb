/*
 * ListView version of the pull-to-refresh widget, with pull-down and pull-up both enabled in its
 * constructor. It puts an empty, unselectable header View in the list and decides the pull edges
 * from the first and last laid-out children.
 */
package com.yy.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 类名称：PullToRefreshListView.java
 * 功能简述: 可下拉刷新、上拉加载的ListView。
 * ListView带一个不可点击的空头部，所以数据行的position从1开始（调用者减1）。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(Mode.BOTH);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// Passing null data and isSelectable false keeps the empty header out of clicks, but it
		// still shifts every adapter position by one.
		listView.addHeaderView(new View(context), null, false);
		listView.setHeaderDividersEnabled(false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// An empty list with no laid-out children counts as being at the edge, so pulling works
		// before any data loads.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// At the top means position 0 is visible and its top edge has not scrolled above the
		// padding.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		int childCount = listView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// getCount includes the header, so the last position is getCount() - 1. The last child's
		// bottom must also sit within the padded height.
		return listView.getLastVisiblePosition() >= listView.getCount() - 1
				&& listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
