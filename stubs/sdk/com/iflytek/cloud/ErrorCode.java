/*
 * Stand-in for iFlytek's ErrorCode: the codes the speech stand-in gives.
 */
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;
	/** The session ended with no words. */
	public static final int ERROR_NO_SPEECH = 10118;
}
