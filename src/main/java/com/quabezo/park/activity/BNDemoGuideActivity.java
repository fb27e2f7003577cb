package com.quabezo.park.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航页：显示导航 SDK 给出的诱导界面（路线为 launchNavigator 发起的那条），返回键结束
 */
public class BNDemoGuideActivity extends Activity {
	/** 路线起点，由 DiscoverSpacesActivity 以 "routePlanNode" 传入 */
	private BNRoutePlanNode mBNRoutePlanNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBNRoutePlanNode = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
		setContentView(BNRouteGuideManager.getInstance().onCreate(this, null));
	}
}
