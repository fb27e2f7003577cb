/*
 * Stand-in for the Ping++ payment screen (the billing service), started by the app as
 * com.quabezo.park.wxapi.WXPayEntryActivity with the String extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE" (the charge JSON from the server).
 * No money can be paid here: it finishes at once with RESULT_OK, "pay_result"="fail" and a
 * non-null "error_msg" ("unpaid", or "invalid_charge" when the extra is not a JSON object).
 *
 * Test hook: testResult. Only test code sets it, e.g. testResult = "success" to play a paid
 * charge; while it is non-null every payment answers pay_result=testResult, error_msg="".
 * It stays null (unpaid) in the program.
 */
package com.quabezo.park.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity {

	private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** Set only by tests (e.g. "success"); null means the charge stays unpaid. */
	public static String testResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = "fail";
		String error;
		String json = getIntent().getStringExtra(EXTRA_CHARGE);
		try {
			JSONObject charge = new JSONObject(json == null ? "" : json);
			error = "unpaid";
			// A charge's amount is in fen.
			Toast.makeText(this, String.format("未支付 ¥%.2f", charge.optLong("amount") / 100.0),
					Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			error = "invalid_charge";
		}
		if (testResult != null) {
			result = testResult;
			error = "";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", error);
		setResult(RESULT_OK, data);
		finish();
	}
}
