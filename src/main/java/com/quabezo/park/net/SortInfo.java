package com.quabezo.park.net;

/**
 * 排序条件：sort 为 "ASC" 或 "DESC"。
 */
public class SortInfo {
	private String field;
	private String sort;

	public void setField(String field) {
		this.field = field;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
