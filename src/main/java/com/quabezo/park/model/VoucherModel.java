/*
 * Plain bean for a coupon entry: name, lot name, expiry text, city text, amount and id, plus a
 * checked flag kept only in memory. No value is validated or converted. Fields start at false, 0,
 * 0.0 or null until a setter runs.
 */
package com.quabezo.park.model;

public class VoucherModel {

	private boolean checked;
	private String couponName;
	private String lotIdname;
	private String timeTo;
	private String cityIdtext;

	//优惠券金额
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}




	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLotIdname() {
		return lotIdname;
	}

	public void setLotIdname(String lotIdname) {
		this.lotIdname = lotIdname;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

	public String getCityIdtext() {
		return cityIdtext;
	}

	public void setCityIdtext(String cityIdtext) {
		this.cityIdtext = cityIdtext;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
