/*
 * Carries a car number from where a car is added to whoever is listening for it.
 */
package com.quabezo.park.events;

/**
* Description: 添加车辆
*/
public class AddCarEvent {
	private String carNumber;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
}
