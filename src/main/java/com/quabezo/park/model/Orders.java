/*
 * Holds one parking order: who and which car, which lot, the start and end times and duration, and
 * the money side. The money side covers the total, the amount paid, a coupon and its value, the
 * payment type and a discount. It implements Serializable so the whole order can be serialized in
 * one piece. Every field is set through its own setter.
 */
package com.quabezo.park.model;

import java.io.Serializable;

/**
 * 停车订单；status 为 1 表示未支付
 */
public class Orders implements Serializable {
	/**
	 * A fixed serial version keeps the stream id the same when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int status;
	private String statusName;
	private String userName;
	private String orderTime;
	private String orderNumber;
	/**
	 * The total, the amount paid and the coupon value are floats, while the discount is a double.
	 * Mixing them in arithmetic widens to double.
	 */
	private float totalSum;
	private float paySum;
	private String payAccount;
	private String codeText;
	private int lotId;
	private String lotName;
	/**
	 * Times and the duration are strings as received and are never parsed here.
	 */
	private String timeFrom;
	private String timeTo;
	private String duration;
	private String couponsName;
	private float couponsSum;
	/**
	 * The payment type id and the payment type text are separate fields, set independently.
	 */
	private int payTypeid;
	private String carNumber;
	private String payType;
	private double discountPro;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public float getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(float totalSum) {
		this.totalSum = totalSum;
	}

	public float getPaySum() {
		return paySum;
	}

	public void setPaySum(float paySum) {
		this.paySum = paySum;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public void setCodeText(String codeText) {
		this.codeText = codeText;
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

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setCouponsName(String couponsName) {
		this.couponsName = couponsName;
	}

	public float getCouponsSum() {
		return couponsSum;
	}

	public void setCouponsSum(float couponsSum) {
		this.couponsSum = couponsSum;
	}

	public void setPayTypeid(int payTypeid) {
		this.payTypeid = payTypeid;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public double getDiscountPro() {
		return discountPro;
	}

	public void setDiscountPro(double discountPro) {
		this.discountPro = discountPro;
	}
}
