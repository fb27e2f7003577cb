/*
 * Stand-in for the Baidu Mobstat page statistics (com.baidu.mobstat.StatService): no statistics
 * service; the page-start and page-end calls do nothing (and may repeat).
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
