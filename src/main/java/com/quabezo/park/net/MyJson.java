/*
 * Holds the request envelope: a user, data rows, filters, sorts and paging. A plain new instance
 * serializes to an empty object.
 */
package com.quabezo.park.net;

import java.util.List;

/**
 * 请求的 _json 信封，由 Gson 序列化：字段名即报文的键，未设置的字段为 null，不会出现在报文中。
 */
public class MyJson {
	private User user;
	/**
	 * The wildcard type lets data hold rows of any class; Gson writes them by their runtime
	 * fields.
	 */
	private List<?> data;
	private List<FilterInfo> filterInfo;
	private List<SortInfo> sortInfo;
	private PageInfo pageInfo;

	public void setUser(User user) {
		this.user = user;
	}

	public void setData(List<?> data) {
		this.data = data;
	}

	public void setFilterInfo(List<FilterInfo> filterInfo) {
		this.filterInfo = filterInfo;
	}

	public void setSortInfo(List<SortInfo> sortInfo) {
		this.sortInfo = sortInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
