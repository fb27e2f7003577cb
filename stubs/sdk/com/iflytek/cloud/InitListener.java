/*
 * Stand-in for iFlytek's InitListener: told ErrorCode.SUCCESS on the main thread once a recognizer
 * or recognizer dialog is made.
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
