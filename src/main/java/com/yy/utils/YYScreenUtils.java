/*
 * Screen helpers that fetch DisplayMetrics from the application's resources on every call.
 */
package com.yy.utils;

import android.util.DisplayMetrics;

import com.yy.activity.YYApplication;

/**
 * 类名称：YYScreenUtils.java
 * 功能简述: 屏幕相关工具类
 */
public class YYScreenUtils {

	/**
	 * dp转px（四舍五入）
	 */
	public static int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest integer, e.g. 11 dp
		// at density 1.5 is 16.5 and becomes 17.
		return (int) (dp * getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽度，单位px
	 */
	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	private static DisplayMetrics getDisplayMetrics() {
		return YYApplication.getInstance().getResources().getDisplayMetrics();
	}
}
