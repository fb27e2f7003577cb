/*
 * Stand-in for the Ping++ payment screen (the billing service), started by the app as
 * com.quabezo.park.wxapi.WXPayEntryActivity with the String extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE" (the charge JSON from the server).
 * No money can be paid here: it finishes at once with RESULT_OK, "pay_result"="fail" and a
 * non-null "error_msg" ("unpaid", or "invalid_charge" when the extra is not a JSON object).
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
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", error);
		setResult(RESULT_OK, data);
		finish();
	}
}
