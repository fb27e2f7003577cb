/*
 * Stand-in for the Baidu Map SDK base-map point of interest (com.baidu.mapapi.map.MapPoi). The
 * stand-in map draws no base map, so it has no such points to tap; the type exists for
 * BaiduMap.OnMapClickListener.onMapPoiClick.
 */
package com.baidu.mapapi.map;

public class MapPoi {

	MapPoi() {
	}
}
