/*
 * Initializes process-wide libraries at startup: after the base class setup, the Baidu map SDK,
 * then JPush with its debug logging off.
 */
package com.quabezo.park.activity;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.util.LogUtils;
import com.quabezo.park.utils.Utils;
import com.yy.activity.YYApplication;

/**
 * Application
 */
public class MyApplication extends YYApplication {


	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		
		 //设置开启日志,发布时请关闭日志  
        JPushInterface.setDebugMode(false); 
        //初始化  
        JPushInterface.init(this); 
        
		
		LogUtils.customTagPrefix = "!!!";
		// Every xUtils log level follows the single Utils.mDebug flag, so one switch turns all of
		// them on or off.
		LogUtils.allowD = Utils.mDebug;
		LogUtils.allowE = Utils.mDebug;
		LogUtils.allowI = Utils.mDebug;
		LogUtils.allowV = Utils.mDebug;
		LogUtils.allowW = Utils.mDebug;
		LogUtils.allowWtf = Utils.mDebug;
	}

}
