/*
 * Reads the active network through the application's ConnectivityManager and returns its type
 * constant. It returns -1 when there is no active network, or when the active one is known but not
 * connected.
 */
package com.yy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.activity.YYApplication;

/**
 * 类名称：YYNetUtils.java
 * 功能简述: 网络相关工具类
 */
public class YYNetUtils {

	/**
	 * 当前网络类型（ConnectivityManager.TYPE_*），无网络时返回-1
	 */
	public static int getNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) YYApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
