/*
 * Stand-in for the Baidu Map SDK overlay (com.baidu.mapapi.map.Overlay): what BaiduMap.addOverlay
 * puts on the map. The only kind here is Marker.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

	Overlay() {
	}
}
