/*
 * Stand-in for the Baidu Map SDK overlay image (com.baidu.mapapi.map.BitmapDescriptor): the
 * drawable resource the map view shows for a marker or for my location.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
