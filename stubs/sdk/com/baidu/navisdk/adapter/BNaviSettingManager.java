/*
 * Stand-in for the Baidu Navi SDK settings (com.baidu.navisdk.adapter.BNaviSettingManager). The
 * stand-in speaks no guidance, so the voice settings change nothing.
 */
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {

	public static void setNaviSdkParam(Bundle params) {
	}
}
