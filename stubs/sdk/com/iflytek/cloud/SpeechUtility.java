/*
 * Stand-in for the iFlytek speech service setup (com.iflytek.cloud.SpeechUtility): there is no
 * speech service to sign in to, so making the utility does nothing more.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
