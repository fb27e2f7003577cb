/*
 * Holds the user fields sent with a request; each is set on its own and left null otherwise.
 */
package com.quabezo.park.net;

/**
 * 请求中的用户信息（Gson 序列化，字段名即报文的键）。id 用 Integer，未设置时不发送。
 */
public class User {
	private Integer id;
	private String userName;
	private String pwd;
	private String phone;
	private String signText;
	private String userType;

	/**
	 * Takes an int, which is boxed into the Integer field, so once set the id is always sent, even
	 * when it is 0.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSignText(String signText) {
		this.signText = signText;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
