/*
 * Stand-in for xUtils 2's RequestParams: the form fields of a POST, sent form-encoded in UTF-8
 * by the HttpUtils stand-in.
 */
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {

	private final StringBuilder body = new StringBuilder();

	public void addBodyParameter(String name, String value) {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	/** The fields as an application/x-www-form-urlencoded body. */
	public String encode() {
		return body.toString();
	}
}
