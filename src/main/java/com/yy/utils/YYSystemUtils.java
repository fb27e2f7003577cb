/*
 * Hides the soft keyboard for the window that holds the given View, using the input method service
 * from that View's context.
 */
package com.yy.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 类名称：YYSystemUtils.java
 * 功能简述: 系统相关工具类
 */
public class YYSystemUtils {

	/**
	 * 关闭v所在窗口的软键盘
	 */
	public static void closeKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is what picks the window, so v has to be attached to a window when this
		// runs.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
