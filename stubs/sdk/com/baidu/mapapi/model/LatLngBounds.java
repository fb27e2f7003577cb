/*
 * Stand-in for the Baidu Map SDK rectangle of points (com.baidu.mapapi.model.LatLngBounds): the
 * area the map view shows, given by its south-west and north-east corners.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

	final LatLng southwest;
	final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}
}
