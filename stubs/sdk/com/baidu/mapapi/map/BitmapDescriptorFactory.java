/*
 * Stand-in for the Baidu Map SDK image factory (com.baidu.mapapi.map.BitmapDescriptorFactory):
 * overlay images from the app's resources.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
