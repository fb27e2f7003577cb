/*
 * Stand-in for ShareSDK's AlipayHandlerActivity, the screen that receives the answer of a share
 * to Alipay (the app's apshare.ShareEntryActivity extends it). No Alipay app answers here, so it
 * closes at once.
 */
package cn.sharesdk.alipay.utils;

import android.app.Activity;
import android.os.Bundle;

public class AlipayHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
