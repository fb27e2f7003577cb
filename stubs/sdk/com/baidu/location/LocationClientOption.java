/*
 * Stand-in for the Baidu Location SDK request settings (com.baidu.location.LocationClientOption).
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;
	boolean needAddress;
	boolean openGps;

	public LocationClientOption() {
	}

	/** The device's fixes are handed on as they come; no datum shift is made. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; under 1000 means one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** Whether the GPS provider may be asked (the network provider always may). */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
