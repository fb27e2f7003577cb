/*
 * A click listener that forwards a click to onNoDoubleClick only when at least 1000 ms have passed
 * since the last forwarded click. Time is measured with elapsedRealtime, which counts from boot.
 */
package com.yy.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 类名称：YYNoDoubleClickListener.java
 * 功能简述: 防止连续点击的点击监听，距上次有效点击不足MIN_CLICK_DELAY_TIME的点击被忽略
 */
public abstract class YYNoDoubleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY_TIME = 1000;
	/** 0表示还没有有效点击 */
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// Only forwarded clicks update lastClickTime. A click 900 ms after the last forwarded one
		// is dropped; one at 1000 ms goes through.
		if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = now;
			onNoDoubleClick(v);
		}
	}

	protected abstract void onNoDoubleClick(View v);
}
