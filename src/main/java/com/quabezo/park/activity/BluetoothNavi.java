/*
 * Opens a web page in a zoomable web view under the title "二级导航", taking the address from the
 * "bnUrl" intent extra.
 */
package com.quabezo.park.activity;

import android.content.Intent;

import com.quabezo.park.R;
import com.yy.view.YYWebView;

public class BluetoothNavi extends BaseActivity{

	private YYWebView browser;

	@Override
	protected int setLayoutId() {
		// Reuses the notice details layout, which holds the wv_url web view.
		return R.layout.activity_notice_details;
	}

	@Override
	protected void initViews() {
		browser = (YYWebView) findViewById(R.id.wv_url);
		browser.setSupportZoom(true, true);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("二级导航");
		Intent intent = getIntent();
		String bnUrl = intent.getStringExtra("bnUrl");
		browser.loadUrl(bnUrl);
	}

	@Override
	protected void initListeners() {
	}
}
