/*
 * Stand-in for the Baidu Map SDK change of map state (com.baidu.mapapi.map.MapStatusUpdate): a new
 * centre and zoom, or a step of zoom, applied by BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** New centre, or null to keep it. */
	final LatLng target;
	/** New zoom level, or NaN to keep it. */
	final float zoom;
	/** Zoom step added to the (new or kept) level. */
	final float zoomBy;

	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}
}
