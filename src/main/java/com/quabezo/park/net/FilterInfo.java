/*
 * Holds one query condition of field, logic and value. All three are strings, so numbers are sent
 * as text.
 */
package com.quabezo.park.net;

/**
 * 查询条件：field logic value，logic 如 "="、"!="、"in"。
 */
public class FilterInfo {
	private String field;
	private String logic;
	private String value;

	public void setField(String field) {
		this.field = field;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
