/*
 * Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure
 * (a non-2xx status or an I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}
