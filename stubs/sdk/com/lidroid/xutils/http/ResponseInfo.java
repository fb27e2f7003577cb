/*
 * Stand-in for xUtils 2's ResponseInfo: carries the answer of a request; the app reads only result
 * (the response body).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
