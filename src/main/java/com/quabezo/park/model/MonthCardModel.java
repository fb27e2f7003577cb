/*
 * Holds one month card for a car at a parking lot: its valid period, lot, year and month prices,
 * spaces and renewal state. It also holds a title and details for a prompt. Fields are set one by
 * one and read back through plain getters.
 */
package com.quabezo.park.model;

import java.io.Serializable;

/**
 * 月卡；isRenewal 为 1 时可在线续费
 */
public class MonthCardModel implements Serializable {
	/**
	 * Fixing the serial version keeps serialized cards readable after fields are added or removed,
	 * since the id no longer comes from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String carNumber;
	/**
	 * Start and end of the card's period are kept as strings, as given, and are never parsed here.
	 */
	private String timeFrom;
	private String timeTo;
	private int lotId;
	private String lotName;
	private double yearPrice;
	private double monthPrice;
	/**
	 * Kept as a number flag next to the boolean renewal button state; the two are set separately
	 * and never derived from each other.
	 */
	private int isRenewal;
	/**
	 * Spaces are held as one string, not a list.
	 */
	private String spaces;
	private boolean renewalButtonEnable;
	private String promptTitle;
	private String promptDetails;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

	public int getLotId() {
		return lotId;
	}

	public void setLotId(int lotId) {
		this.lotId = lotId;
	}

	public String getLotName() {
		return lotName;
	}

	public void setLotName(String lotName) {
		this.lotName = lotName;
	}

	public double getYearPrice() {
		return yearPrice;
	}

	public void setYearPrice(double yearPrice) {
		this.yearPrice = yearPrice;
	}

	public double getMonthPrice() {
		return monthPrice;
	}

	public void setMonthPrice(double monthPrice) {
		this.monthPrice = monthPrice;
	}

	public int getIsRenewal() {
		return isRenewal;
	}

	public void setIsRenewal(int isRenewal) {
		this.isRenewal = isRenewal;
	}

	public String getSpaces() {
		return spaces;
	}

	public void setSpaces(String spaces) {
		this.spaces = spaces;
	}

	public boolean isRenewalButtonEnable() {
		return renewalButtonEnable;
	}

	public void setRenewalButtonEnable(boolean renewalButtonEnable) {
		this.renewalButtonEnable = renewalButtonEnable;
	}

	public String getPromptTitle() {
		return promptTitle;
	}

	public void setPromptTitle(String promptTitle) {
		this.promptTitle = promptTitle;
	}

	public String getPromptDetails() {
		return promptDetails;
	}

	public void setPromptDetails(String promptDetails) {
		this.promptDetails = promptDetails;
	}
}
