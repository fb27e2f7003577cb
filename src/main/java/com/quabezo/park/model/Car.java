/*
 * Holds one car of the user: an id, a brand, a model, a car number and a path to an attached file,
 * each set one field at a time.
 */
package com.quabezo.park.model;

/**
 * 我的车辆
 */
public class Car {
	private int id;
	private String brand;
	private String model;
	private String carNumber;
	private String attachmentPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}
}
