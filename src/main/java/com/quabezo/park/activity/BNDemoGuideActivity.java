/*
 * Hosts the navigation SDK's route-guidance view, which the SDK's route guide manager builds for
 * this activity and which becomes the whole content of the screen.
 */
package com.quabezo.park.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 导航页：显示导航 SDK 给出的诱导界面（路线为 launchNavigator 发起的那条），返回键结束
 */
public class BNDemoGuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BNRouteGuideManager.getInstance().onCreate(this, null));
	}
}
