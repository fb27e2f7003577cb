/*
 * Reads this device's push registration id from the JPush SDK.
 */
package com.quabezo.park.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送相关
 */
public class JPushUtil {

	/** 本机的推送注册 id */
	public static String getRegistrationId(Context context) {
		return JPushInterface.getRegistrationID(context);
	}
}
