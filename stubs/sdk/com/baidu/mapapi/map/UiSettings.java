/*
 * Stand-in for the Baidu Map SDK gesture and control switches (com.baidu.mapapi.map.UiSettings).
 * The stand-in map knows only taps and drags: it has no overlooking or rotate gesture and no
 * compass, so turning them off leaves it as it is.
 */
package com.baidu.mapapi.map;

public class UiSettings {

	UiSettings() {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
