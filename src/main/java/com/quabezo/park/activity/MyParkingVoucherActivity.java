/*
 * Lists the user's parking vouchers from the server in one of two modes, chosen by the
 * "selectVoucher" intent extra. In browsing mode getCoupons loads every coupon and pull-down
 * reloads it. In select mode getAvailableCoupons loads the coupons usable for the given order and
 * pre-checks the one already chosen. A tap then returns that voucher's id and price through
 * setResult. Both loaders parse the JSON reply into the vouchers list, notify the adapter and
 * toggle the empty-state layout. The header text button opens the usage-rules page in
 * WebViewActivity.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.adapter.VoucherAdapter;
import com.quabezo.park.model.VoucherModel;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.utils.Utils;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的停车券
 */
public class MyParkingVoucherActivity extends BaseActivity {
	private LinearLayout layoutNoVoucher;
	private PullToRefreshListView lvVoucher;
	private VoucherAdapter adapter;
	/**
	 * The adapter displays this list and the item click handler reads from it. Both loaders clear
	 * and refill it instead of replacing it, so the field can stay final.
	 */
	private final List<VoucherModel> vouchers = new ArrayList<VoucherModel>();
	/**
	 * Created in initDatas and used by both loaders to send requests and to show or cancel the
	 * progress spinner.
	 */
	private HttpClient httpClient;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_parking_voucher;
	}

	@Override
	protected void initViews() {
		layoutNoVoucher = (LinearLayout) findViewById(R.id.layoutNoVoucher);

		lvVoucher = (PullToRefreshListView) findViewById(R.id.lvVoucher);
	}

	/**
	 * Uses views looked up in initViews, so that method must have run first. The spinner shown
	 * here is cancelled in each loader's success and failure callbacks.
	 */
	@Override
	protected void initDatas() {
		tvOther.setText("使用规则");
		tvOther.setVisibility(View.VISIBLE);

		layoutNoVoucher.setVisibility(View.GONE);
		httpClient = new HttpClient(this);

		adapter = new VoucherAdapter(this);
		adapter.setItems(vouchers);
		lvVoucher.setAdapter(adapter);

		httpClient.showProgressBar();
		Intent intent = getIntent();
		// When the extra is absent it reads as false, so a plain launch opens browsing mode.
		boolean selectFlag = intent.getBooleanExtra("selectVoucher", false);
		if (selectFlag) {
			tvTitle.setText("选择停车券");

			// The refresh listener only reloads the full coupon list, so pulling is turned off
			// while choosing from an order's available coupons.
			lvVoucher.setMode(PullToRefreshBase.Mode.DISABLED);
			// Missing extras default to 0; voucherId only decides which returned voucher starts
			// checked.
			getAvailableCoupons(intent.getIntExtra("orderId", 0),
					intent.getIntExtra("voucherId", 0));
			lvVoucher.getRefreshableView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// position is offset by the list header
							VoucherModel model = vouchers.get(arg2 - 1);
							// The tapped voucher's id and price go back to the starting activity
							// with RESULT_OK.
							Intent intent = new Intent();
							intent.putExtra("voucherId", model.getId());
							intent.putExtra("voucherPrice", model.getPrice());
							setResult(RESULT_OK, intent);
							finish();
						}
					});
		} else {
			tvTitle.setText("我的停车券");
			getCoupons();
		}
	}

	@Override
	protected void initListeners() {
		tvOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyParkingVoucherActivity.this,
						WebViewActivity.class);
				intent.putExtra("TITLE", "停车券使用规则");
				// The page address is the host from Utils.getHost with the rules page name
				// appended.
				intent.putExtra("URL", Utils.getHost()
						+ "couponsRule.html");
				startActivity(intent);
			}
		});

		lvVoucher
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads the full list; pull-up does nothing.
						getCoupons();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
	}

	/** 我的停车券 */
	private void getCoupons() {
		// Requests all coupons for the user id stored under "USER_ID", or for 0 when none is
		// stored.
		NetworkFunction.getCoupons(httpClient, sp.getData("USER_ID", 0),
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both indicators stop before parsing, so they end even when the reply is
						// malformed.
						httpClient.cannelProgressBar();
						lvVoucher.onRefreshComplete();
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// A missing "success" or "data" key throws JSONException and shows the
							// generic toast. The list is not changed, because clear runs only
							// after both reads succeed.
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								vouchers.clear();
								for (int i = 0; i < data.length(); i++) {
									JSONObject dataItem = data
											.getJSONObject(i);
									VoucherModel voucher = new VoucherModel();
									// optInt yields 0 when "id" is missing. The keys here differ
									// from those read in getAvailableCoupons.
									voucher.setId(dataItem.optInt("id"));
									voucher.setPrice(dataItem
											.optDouble("price"));
									voucher.setLotIdname(dataItem
											.optString("lotIdname"));
									voucher.setTimeTo(dataItem
											.optString("timeTo"));
									voucher.setCityIdtext(dataItem
											.optString("cityIdtext"));
									voucher.setCouponName(dataItem
											.optString("conIDcouponName"));
									vouchers.add(voucher);
								}
								adapter.notifyDataSetChanged();

								// The empty-state layout appears only when the server returns an
								// empty data array.
								if (vouchers.size() == 0)
									layoutNoVoucher.setVisibility(View.VISIBLE);
								else
									layoutNoVoucher.setVisibility(View.GONE);
							} else {
								// If the reply has no "exception" key, getString throws and the
								// generic error toast shows instead.
								Toast.makeText(MyParkingVoucherActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MyParkingVoucherActivity.this,
									"网络请求错误", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpClient.cannelProgressBar();
						lvVoucher.onRefreshComplete();
						Toast.makeText(MyParkingVoucherActivity.this,
								"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取可用的停车券
	 * 
	 * @param orderId
	 *            订单ID
	 * @param voucherId
	 *            已选停车券ID
	 */
	private void getAvailableCoupons(int orderId, final int voucherId) {
		// Parses the reply as getCoupons does but never calls onRefreshComplete, because pulling
		// is disabled in this mode.
		NetworkFunction.getAvailableCoupons(httpClient,
				sp.getData("USER_ID", 0), orderId,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						httpClient.cannelProgressBar();
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								vouchers.clear();
								for (int i = 0; i < data.length(); i++) {
									JSONObject dataItem = data
											.getJSONObject(i);
									VoucherModel voucher = new VoucherModel();
									voucher.setId(dataItem.optInt("id"));
									voucher.setPrice(dataItem
											.optDouble("price"));
									voucher.setLotIdname(dataItem
											.optString("lotName"));
									voucher.setTimeTo(dataItem
											.optString("timeTo"));
									voucher.setCityIdtext(dataItem
											.optString("cityName"));
									voucher.setCouponName(dataItem
											.optString("couponName"));
									// For example, voucherId 7 checks the item with id 7. With the
									// default 0 it checks any item whose id is 0 or absent, since
									// optInt returns 0.
									if(voucherId == dataItem.optInt("id"))
										voucher.setChecked(true);
									vouchers.add(voucher);
								}
								adapter.notifyDataSetChanged();

								if (vouchers.size() == 0)
									layoutNoVoucher.setVisibility(View.VISIBLE);
								else
									layoutNoVoucher.setVisibility(View.GONE);
							} else {
								Toast.makeText(MyParkingVoucherActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MyParkingVoucherActivity.this,
									"网络请求错误", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list keeps whatever it held before.
						httpClient.cannelProgressBar();
						Toast.makeText(MyParkingVoucherActivity.this,
								"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
