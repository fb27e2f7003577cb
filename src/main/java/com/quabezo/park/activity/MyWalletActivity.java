/*
 * Shows the wallet balance, fetched again each time the screen resumes, and links to the detail,
 * recharge and voucher screens. getMyAccounts sends the stored user id and password, takes the
 * first element of "data" and writes its balance into the text view. Network errors and malformed
 * replies are ignored, so the balance already on screen stays.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {
	private RelativeLayout layoutVoucher,btn_recharge;
	private TextView tv_balance;
	/**
	 * Reloading on resume rather than in initDatas updates the balance after returning from
	 * screens such as recharge.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		getMyAccounts();
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_wallet;
	}

	@Override
	protected void initViews() {

		layoutVoucher = (RelativeLayout) findViewById(R.id.layoutVoucher);
		tv_balance = (TextView)findViewById(R.id.balance);
		btn_recharge = (RelativeLayout)findViewById(R.id.btn_recharge);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("我的钱包");

		tvOther.setVisibility(View.VISIBLE);
		tvOther.setText("明细");
	}

	@Override
	protected void initListeners() {
		tvOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyWalletActivity.this, WalletDetailedActivity.class));
			}
		});
		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyWalletActivity.this, MyWalletRecharge.class));
			}
		});
		layoutVoucher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyWalletActivity.this, MyParkingVoucherActivity.class));
			}
		});

	}

	/** 我的账户信息 */
	private void getMyAccounts() {
		// Each load builds its own client; no spinner is shown for this request.
		HttpClient httpClient = new HttpClient(this);
		// Credentials come from sp under the keys "USER_ID" and "USER_PASSWORD".
		NetworkFunction.getMyAccounts(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						// Only the first account is read; an empty data array throws
						// JSONException, which is swallowed.
						JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
						// The value goes through a double, so "12.50" is shown as "12.5". An absent or
						// null balance throws JSONException and the text keeps its previous value.
						tv_balance.setText(""+joPark.getDouble("balance"));
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onStart() {
			}

			// Failures are silent: no toast, and the balance stays unchanged.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
