/*
 * Stand-in for the Baidu Map SDK marker (com.baidu.mapapi.map.Marker): a point on the map with an
 * image, a title and an extra-info Bundle. The map view shows it as a clickable ImageView (tagged
 * with this Marker) whose click goes to BaiduMap.OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	final LatLng position;
	BitmapDescriptor icon;
	/** The view that shows this marker while it is on the map; null once removed. */
	ImageView view;
	private String title;
	private Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		if (view != null && icon != null) {
			view.setImageResource(icon.resId);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
