/*
 * Stand-in for the Baidu Map SDK my-location layer settings
 * (com.baidu.mapapi.map.MyLocationConfiguration): the display mode, whether the image turns with
 * the direction, and the image of my location.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
