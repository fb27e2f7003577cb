/*
 * Stand-in for the Baidu Map SDK start-up (com.baidu.mapapi.SDKInitializer). The map stand-in has
 * no engine, key check or native library to load, so there is nothing to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
