/*
 * Holds a parking lot: name, address, position, price, space counts and what remains of them, and
 * nature. It also holds info, free time, a link and distance. The same type serves search results
 * and history entries, which may fill only the name, address and coordinates. It implements
 * Serializable so a lot can be serialized whole.
 */
package com.quabezo.park.model;

import java.io.Serializable;

/**
 * 停车场（也用于搜索结果与历史记录）；natureId 为 3 表示路边停车
 */
public class ParkingLot implements Serializable {
	/**
	 * A fixed serial version keeps the stream id the same when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String address;
	/**
	 * Latitude and longitude are doubles, kept at full precision for map positions.
	 */
	private double lat;
	private double lng;
	private float price;
	/**
	 * Each total count is paired with a remaining count: ipsNum with ipsRemainNum, and iplNum with
	 * iplRemainNum.
	 */
	private int ipsNum;
	private int iplNum;
	private int ipsRemainNum;
	private int iplRemainNum;
	private int type;
	private int natureId;
	private String natureName;
	private String info;
	private String freeTime;
	private String lotIdbnUrl;
	/**
	 * Distance is a whole number and is only ever set here, never computed.
	 */
	private int distance;
	private String gateway;
	private String carNumber;
	private String ipCode;
	private int spaceId;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getIpsNum() {
		return ipsNum;
	}

	public void setIpsNum(int ipsNum) {
		this.ipsNum = ipsNum;
	}

	public void setIplNum(int iplNum) {
		this.iplNum = iplNum;
	}

	public int getIpsRemainNum() {
		return ipsRemainNum;
	}

	public void setIpsRemainNum(int ipsRemainNum) {
		this.ipsRemainNum = ipsRemainNum;
	}

	public void setIplRemainNum(int iplRemainNum) {
		this.iplRemainNum = iplRemainNum;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNatureId() {
		return natureId;
	}

	public void setNatureId(int natureId) {
		this.natureId = natureId;
	}

	public void setNatureName(String natureName) {
		this.natureName = natureName;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(String freeTime) {
		this.freeTime = freeTime;
	}

	public String getLotIdbnUrl() {
		return lotIdbnUrl;
	}

	public void setLotIdbnUrl(String lotIdbnUrl) {
		this.lotIdbnUrl = lotIdbnUrl;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setIpCode(String ipCode) {
		this.ipCode = ipCode;
	}

	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}
}
