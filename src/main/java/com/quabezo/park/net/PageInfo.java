/*
 * Holds the paging values row and size as strings, so they are sent as text.
 */
package com.quabezo.park.net;

/**
 * 分页：row 为起始记录（从 1 开始），size 为每页条数。
 */
public class PageInfo {
	private String row;
	private String size;

	public void setRow(String row) {
		this.row = row;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
