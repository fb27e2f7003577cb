/*
 * Lists the user's bills in pages of 20 rows, filtered by a status chosen from three tabs: all,
 * unpaid (the default) and paid. getOrders sends the current status and start row, clears items
 * when row is 1 and appends otherwise. Tabs, pull-down and a paid result from the details screen
 * all reset row to 1, while pull-up moves row past the loaded items. Each call captures row and
 * status and drops any reply whose values have since changed. Tapping a bill opens its details
 * with request code 0.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.adapter.OrderAdapter;
import com.quabezo.park.model.Orders;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseActivity {
	private PullToRefreshListView lvOrder;
	private OrderAdapter adapter;
	/**
	 * Shared with the adapter and the item click handler; getOrders rebuilds or extends it in
	 * place.
	 */
	private final List<Orders> items = new ArrayList<Orders>();
	/**
	 * 	查询订单状态 默认1  0:查询所有的订单, 1: 查询未支付, 2: 查询已支付的
	 */
	private int status = 1;
	/**
	 * 查询起始行
	 */
	private int row = 1;

	/**
	 * Page size sent with every request; pull-up advances by the number of items already loaded,
	 * not by this constant.
	 */
	private final int pageSum = 20;

	@Override
	protected int setLayoutId() {
		return R.layout.my_order_list;
	}

	@Override
	protected void initViews() {
		lvOrder = (PullToRefreshListView) this.findViewById(R.id.lvOrder);

		final TextView tv_buttonAll = (TextView) this.findViewById(R.id.buttonAll);
		final TextView tv_buttonUnpay = (TextView) this.findViewById(R.id.buttonUnpay);
		final TextView tv_buttonPay = (TextView) this.findViewById(R.id.buttonPay);

		final TextView tv_buttonAllDivider = (TextView) this.findViewById(R.id.buttonAllDivider);
		final TextView tv_buttonUnpayDivider = (TextView) this.findViewById(R.id.buttonUnpayDivider);
		final TextView tv_buttonPayDivider = (TextView) this.findViewById(R.id.buttonPayDivider);

		// Each tab sets its status, colours itself blue and shows its divider, greys out the other
		// two, and reloads from row 1 so the list is replaced rather than extended.
		tv_buttonAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 查询所有的订单
				status = 0;

				tv_buttonAll.setTextColor(Color.parseColor("#2293e1"));
				tv_buttonUnpay.setTextColor(Color.parseColor("#666666"));
				tv_buttonPay.setTextColor(Color.parseColor("#666666"));

				tv_buttonAllDivider.setVisibility(View.VISIBLE);
				tv_buttonUnpayDivider.setVisibility(View.INVISIBLE);
				tv_buttonPayDivider.setVisibility(View.INVISIBLE);

				row = 1;
				getOrders();
			}
		});

		tv_buttonUnpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 查询未支付的订单
				status = 1;

				tv_buttonAll.setTextColor(Color.parseColor("#666666"));
				tv_buttonUnpay.setTextColor(Color.parseColor("#2293e1"));
				tv_buttonPay.setTextColor(Color.parseColor("#666666"));

				tv_buttonAllDivider.setVisibility(View.INVISIBLE);
				tv_buttonUnpayDivider.setVisibility(View.VISIBLE);
				tv_buttonPayDivider.setVisibility(View.INVISIBLE);

				row = 1;
				getOrders();
			}
		});

		tv_buttonPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 查询已支付的订单
				status = 2;

				tv_buttonAll.setTextColor(Color.parseColor("#666666"));
				tv_buttonUnpay.setTextColor(Color.parseColor("#666666"));
				tv_buttonPay.setTextColor(Color.parseColor("#2293e1"));

				tv_buttonAllDivider.setVisibility(View.INVISIBLE);
				tv_buttonUnpayDivider.setVisibility(View.INVISIBLE);
				tv_buttonPayDivider.setVisibility(View.VISIBLE);

				row = 1;
				getOrders();
			}
		});
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("我的账单");
		tvDivider.setVisibility(View.GONE);

		adapter = new OrderAdapter(this);
		adapter.setListItems(items);
		lvOrder.setAdapter(adapter);

		row = 1;

		getOrders();
	}

	@Override
	protected void initListeners() {
		lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				row = 1;

				getOrders();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page starts right after the loaded items: with 20 items loaded, row
				// becomes 21, and items is kept because row is not 1.
				row = items.size() + 1;

				getOrders();
			}
		});

		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				Intent intent = new Intent(MyOrderListActivity.this, MyOrderDetailsActivity.class);
				// Position 0 of the pull-to-refresh list is not a bill, so position 1 maps to
				// items.get(0).
				intent.putExtra("orderInfo", (Serializable) items.get(position - 1));
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * 获取账单
	 */
	private void getOrders() {

		// Each call builds its own HttpClient, so the progress bar it shows and cancels belongs to
		// this request alone.
		final HttpClient httpClient = new HttpClient(MyOrderListActivity.this);
		// The reply is for this row and status; one that a later filter, reload or page has
		// replaced by the time it arrives is dropped.
		final int requestRow = row, requestStatus = status;

		NetworkFunction.getOrders(httpClient, sp.getData("USER_ID", 0), status, row, pageSum, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// 起始行为1时显示网络请求进度条
				if (row == 1)
					httpClient.showProgressBar();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Indicators stop before the staleness check, so a dropped reply still ends the
				// refresh animation. For example, switching from unpaid to paid while the first
				// request is pending changes status from 1 to 2, and that reply is discarded.
				httpClient.cannelProgressBar();
				lvOrder.onRefreshComplete();
				if (requestRow != row || requestStatus != status)
					return;

				try {
					JSONObject jo = new JSONObject(arg0.result);
					if (jo.getString("success").equals("true")) {
						JSONArray data = jo.getJSONArray("data");

						// Row equals requestRow here because stale replies have already returned;
						// a first page replaces the list and a later page appends to it.
						if (row == 1)
							items.clear();

						for (int i = 0; i < data.length(); i++) {
							JSONObject joPark = data.getJSONObject(i);
							Orders orders = new Orders();
							// The ids use getInt, so a missing one throws into the catch, which
							// only logs the trace. The other fields fall back to opt defaults,
							// with 0.00 for the amounts.
							orders.setId(joPark.getInt("id"));
							orders.setStatus(joPark.getInt("status.id"));
							orders.setStatusName(joPark.optString("status.statusName"));
							orders.setUserName(joPark.optString("userId.userName"));
							orders.setOrderTime(joPark.optString("orderTime"));
							orders.setOrderNumber(joPark.optString("orderNumber"));
							orders.setTotalSum((float) joPark.optDouble("totalSum", 0.00));
							orders.setPaySum((float) joPark.optDouble("paySum", 0.00));
							orders.setPayAccount(joPark.optString("payAccount"));
							
							orders.setCodeText(joPark.optString("spacesId.codeText"));
							orders.setLotId(joPark.getInt("lotId.id"));
							orders.setLotName(joPark.optString("lotId.name"));
							orders.setTimeFrom(joPark.optString("timeFrom"));
							orders.setTimeTo(joPark.optString("timeTo"));
							orders.setDuration(joPark.optString("timeText"));
							orders.setCouponsName(joPark.optString("couponsName"));
							orders.setCouponsSum((float) joPark.optDouble("couponsSum", 0.00));
							
							orders.setPayTypeid(joPark.optInt("payTypeid"));
							orders.setCarNumber(joPark.optString("carNumber"));
							orders.setPayType(joPark.optString("payTypepayType"));
							
							orders.setDiscountPro(joPark.optDouble("lotIddiscountPro"));
							items.add(orders);
						}
						adapter.notifyDataSetChanged();
						// 起始行为1时刷新后返回第一条显示
						if (row == 1)
							lvOrder.getRefreshableView().setSelection(0);
					} else {
						// Any success value other than "true" shows the server's exception text
						// and leaves items untouched.
						Toast.makeText(MyOrderListActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				httpClient.cannelProgressBar();
				lvOrder.onRefreshComplete();
				
				Toast.makeText(MyOrderListActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a details screen that reports paymentSuccess triggers a reload from row 1, so the
		// list reflects the bill's new status; other results keep the current pages.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data.getBooleanExtra("paymentSuccess", false)) {
					row = 1;
					getOrders();
				}
				break;

			default:
				break;
			}
		}
	}
}
