/*
 * A FrameLayout whose only content is a full-size ViewPager created in code. Callers pass a list
 * of page Views, which are wrapped in a new YYBasePagerAdapter.
 */
package com.yy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yy.adapter.YYBasePagerAdapter;

import java.util.List;

/**
 * 类名称：YYAdvertBannerView.java
 * 功能简述: 广告横幅，用ViewPager左右切换传入的View；高度由布局决定
 */
public class YYAdvertBannerView extends FrameLayout {

	private final ViewPager viewPager;

	public YYAdvertBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 用views替换当前的全部页面，回到第一页
	 */
	public void addViews(List<View> views) {
		// Each call installs a new adapter instead of appending to the old one, so the earlier
		// pages are replaced, not kept.
		viewPager.setAdapter(new YYBasePagerAdapter(views));
	}
}
