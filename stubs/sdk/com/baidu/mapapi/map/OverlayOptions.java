/*
 * Stand-in for the Baidu Map SDK overlay description (com.baidu.mapapi.map.OverlayOptions): it
 * makes the overlay that BaiduMap.addOverlay adds. The only kind here is MarkerOptions.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	OverlayOptions() {
	}

	abstract Overlay create();
}
