/*
 * Stand-in for xUtils 2's LogUtils: logs through android.util.Log when the matching allow flag is on,
 * tagged with customTagPrefix and the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static String customTagPrefix = "";
	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;
	public static boolean allowWtf = true;

	public static void d(String msg) {
		if (allowD) {
			Log.d(tag(), msg);
		}
	}

	public static void e(String msg) {
		if (allowE) {
			Log.e(tag(), msg);
		}
	}

	/** "prefix:Class.method(L:line)" of the code that called d or e. */
	private static String tag() {
		StackTraceElement c = new Throwable().getStackTrace()[2];
		String cls = c.getClassName().substring(c.getClassName().lastIndexOf('.') + 1);
		String tag = cls + "." + c.getMethodName() + "(L:" + c.getLineNumber() + ")";
		return customTagPrefix == null || customTagPrefix.isEmpty() ? tag : customTagPrefix + ":" + tag;
	}
}
