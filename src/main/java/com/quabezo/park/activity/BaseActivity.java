/*
 * Base screen that the app's activities extend: onCreate installs a shared layout with a title bar
 * and a content frame, inflates the subclass's layout into that frame, then calls the subclass
 * hooks initViews, initDatas and initListeners in that order. Subclasses therefore find their own
 * views in initViews and may use them in initDatas. onResume and onPause report page visits to
 * StatService.
 */
package com.quabezo.park.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quabezo.park.R;
import com.yy.activity.YYActivity;
import com.yy.utils.YYPreferencesUtils;

public abstract class BaseActivity extends YYActivity{
	
	private FrameLayout layoutContent;
	protected RelativeLayout layoutTitle;
	protected ImageView ivBack;
	protected TextView tvTitle;
	protected ImageView ivOther;
	protected TextView tvOther;
	protected TextView tvDivider;

	/**
	 * Preference store named "HappyParkingConfig", created per activity instance and open to
	 * subclasses.
	 */
	public YYPreferencesUtils sp = new YYPreferencesUtils("HappyParkingConfig");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivOther = (ImageView) findViewById(R.id.ivOther);
		tvOther = (TextView) findViewById(R.id.tvOther);
		tvDivider = (TextView) findViewById(R.id.tvDivider);
		layoutContent = (FrameLayout) findViewById(R.id.layoutContent);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// A subclass that returns 0 gets only the title bar and an empty content frame.
		int layoutId = setLayoutId();
		if (layoutId != 0) {
			// With a null parent the inflated root keeps no XML layout params, so addView applies
			// the frame's defaults.
			View childLayout = LayoutInflater.from(this).inflate(layoutId, null);
			layoutContent.addView(childLayout);
		}
		
		// The subclass layout is already attached here, so findViewById in initViews reaches its
		// views, and initDatas can rely on them.
		initViews();
		initDatas();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected abstract int setLayoutId();

	protected abstract void initViews();
	
	protected abstract void initDatas();
	
	protected abstract void initListeners();

}
