/*
 * Stand-in for the Baidu Location SDK address of a fix (com.baidu.location.Address): the address
 * text the device geocoder gave for it.
 */
package com.baidu.location;

public class Address {

	public final String address;

	Address(String address) {
		this.address = address;
	}
}
