/*
 * Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent): no analytics service;
 * the one call the app makes does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onKillProcess(Context context) {
	}
}
