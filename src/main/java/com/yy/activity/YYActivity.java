/*
 * Base activity that adds itself to the application's activity list in onCreate and removes itself
 * in onDestroy, so the application can close every open screen.
 */
package com.yy.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 类名称：YYActivity.java
 * 功能简述: 所有界面的基类，创建时加入YYApplication的界面列表，销毁时移出
 */
public abstract class YYActivity extends Activity implements YYActivityManage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YYApplication.getListActivitys().add(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before the superclass teardown, so the list never holds an activity that has
		// finished destroying.
		YYApplication.getListActivitys().remove(this);
		super.onDestroy();
	}

	/**
	 * 只结束界面；移出列表在之后的onDestroy里进行，所以YYApplication遍历列表时可以调用。
	 */
	@Override
	public void close() {
		finish();
	}
}
