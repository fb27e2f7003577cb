/*
 * Stand-in for the Baidu Location SDK fix (com.baidu.location.BDLocation): the result code, and
 * for a fix its point, accuracy radius, city and address, as LocationClient took them from the
 * device.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	int locType;
	double latitude;
	double longitude;
	float radius;
	String city;
	Address address = new Address(null);

	BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public Address getAddress() {
		return address;
	}
}
