/*
 * Holds one wallet record as read or filled in field by field through setters. It carries a type,
 * an amount change, a time and a remark.
 */
package com.quabezo.park.model;

/**
 * 钱包明细的一条记录
 */
public class Accounts {
	private int id;
	private int typeId;
	private String typeName;
	/**
	 * The amount change is kept as text, so it is shown as given and never computed with.
	 */
	private String changeSum;
	private String time;
	private String remark;

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getChangeSum() {
		return changeSum;
	}

	public void setChangeSum(String changeSum) {
		this.changeSum = changeSum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
