/*
 * Shows the signed-in user's current parking sessions in a pull-to-refresh list, reloaded from the
 * server on every onResume and on each pull-down. getMyParkStatus rebuilds the rows from the reply
 * and starts one getPaySum request per row to fetch its fee. After the loop it calls getMyCars,
 * which pushes each car's lock state into the adapter by car number. Row buttons either toggle a
 * car's lock through lock(), which reloads the list on success, or confirm a self-payment that
 * opens the order details screen. The top-right icon first checks for unpaid orders and only opens
 * the self-parking screen when there are none.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.adapter.ParkInfoAdapter;
import com.quabezo.park.dialog.BillPromptDialog;
import com.quabezo.park.dialog.LogoutDialog;
import com.quabezo.park.model.Orders;
import com.quabezo.park.model.ParkIncome;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkInfo extends BaseActivity {

	private TextView empty;
	private PullToRefreshListView lvParks;
	/**
	 * Rebuilt by getMyParkStatus. getPaySum later overwrites the fee of the row that was at its
	 * position when it was asked.
	 */
	private final List<ParkIncome> items = new ArrayList<>();
	private ParkInfoAdapter adapter;
	/**
	 * Created once in initDatas and shared by every request here, so the progress bar it shows and
	 * hides is shared as well.
	 */
	private HttpClient httpClient;
	/**
	 * carNum and isLock are filled by onLock from the tapped row just before lock() reads them, so
	 * they always describe the most recent tap.
	 */
	private String carNum = "";
	private int isLock = 0;
	Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms, so the list redraws once a second until removeCallbacks is
	 * called. onBackPressed, the ivBack listener and onDestroy call it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected int setLayoutId() {
		return R.layout.activity_park_info;
	}

	@Override
	protected void initViews() {
		empty = (TextView) findViewById(R.id.empty);
		lvParks = (PullToRefreshListView) findViewById(R.id.lvParks);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("停车信息");

		ivOther.setVisibility(View.VISIBLE);
		ivOther.setImageResource(R.mipmap.icon_self_park);

		adapter = new ParkInfoAdapter(this);
		adapter.setItems(items);
		lvParks.setAdapter(adapter);
		
		httpClient = new HttpClient(this);
		
		// Starts the once-a-second redraw loop; the progress bar shown next is hidden by the first
		// getMyParkStatus reply, whether it succeeds or fails.
		handler.postDelayed(runnable, 1000);
		httpClient.showProgressBar();
	}

	@Override
	protected void initListeners() {
		ivOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks for unpaid orders before anything else happens, so the self-parking
				// screen opens only when getOrdersUnpay finds none.
				getOrdersUnpay();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stops the redraw loop here as well, because finish() does not pass through
				// onBackPressed.
				handler.removeCallbacks(runnable);
				finish();
			}
		});

		lvParks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the whole list; pull-up is left empty, so the list has a
				// single page.
				getMyParkStatus();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		adapter.setListener(new ParkInfoAdapter.LockListener() {
			@Override
			public void onLock(int position) {
				carNum = items.get(position).getCarNum();
				isLock = items.get(position).getIsLock();
				lock();
			}

			@Override
			public void onPay(int position) {
				// Takes the row object at tap time, so the dialog callback pays for that session
				// even if getMyParkStatus rebuilds items while the dialog is open.
				final ParkIncome info = items.get(position);

				LogoutDialog dialog = new LogoutDialog();
				dialog.builder(ParkInfo.this);
				dialog.setListener(new LogoutDialog.OnLogoutClickListener() {
					@Override
					public void onLogout() {
						// Runs only when the confirmation dialog is accepted; dismissing it sends
						// nothing.
						selfPay(info.getSpacesLogId(), info.getLotId(), info.getSpacesId(), info.getCarNum(), info.getTimeFrom());
					}
				});
				// The minute count in the prompt comes from lotId.timeOut, which is 0 when the key
				// was missing from the status reply.
				dialog.show("自助缴费确认", "请在" + info.getTimeOut() + "分钟之内完成支付并离场，如未完成将继续计费");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display too, and again after returning from the order details or
		// self-parking screens, so the list reflects their outcome.
		getMyParkStatus();
	}

	@Override
	public void onBackPressed() {
		handler.removeCallbacks(runnable);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 获取当前停车信息
	 */
	private void getMyParkStatus() {
		// Falls back to user id 0 and an empty password when preferences hold none; the server's
		// reply decides what happens then.
		NetworkFunction.getMyParkStatus(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The spinner and pull indicator are closed before parsing, so they end even if
				// the JSON fails to parse.
				httpClient.cannelProgressBar();
				lvParks.onRefreshComplete();

				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					// Cleared before the success check, so a reply whose success is not "true"
					// leaves the list empty, shows the exception text and keeps the empty view as
					// it was.
					items.clear();
					if (suc.equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						if (data.length() == 0) {
							empty.setVisibility(View.VISIBLE);
						} else {
							empty.setVisibility(View.GONE);
						}
						for (int i = 0; i < data.length(); i++) {
							JSONObject joPark = data.getJSONObject(i);

							ParkIncome info = new ParkIncome();
							info.setCarNum(joPark.optString("carNumber"));
							// Dotted names such as "lotId.name" are read as flat keys; optString
							// gives "" and optInt gives 0 for any key that is absent.
							info.setLotName(joPark.optString("lotId.name"));
							info.setSettleSum(joPark.optString("price"));
							info.setLotId(joPark.optInt("lotId.id"));
							info.setSpacesId(joPark.optInt("spacesId.id"));
							info.setSpacesLogId(joPark.optInt("id"));
							info.setCenterPayid(joPark.optInt("lotId.centerPay.id"));
							info.setTimeOut(joPark.optInt("lotId.timeOut"));
							info.setStatusId(joPark.optInt("status.id"));
							info.setSpacesCodeText(joPark.optString("spacesIdcodeText"));
							info.setLotIdNatureId(joPark.optInt("lotIdnatureid"));
							info.setTimeFrom(joPark.optString("optTime"));
							// The collector label is set only for collectors other than "sysUser";
							// for example userName "A" and name "B" give "A（B）".
							if (!joPark.optString("tollCollectorname").equals("sysUser")) {
								info.setTollName(joPark.optString("tollCollectoruserName") + "（" + joPark.optString("tollCollectorname") + "）");
							}

							// Elapsed time is worked out once, from optTime to the moment of
							// parsing, and is stored as text on the row.
							YYDateUtils startDate = new YYDateUtils(info.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
							YYDateUtils endDate = new YYDateUtils();
							info.setTimeText(YYStringUtils.formatTimeDuring(startDate, endDate));
							items.add(info);
							// Index i is the position of the row just added, so getPaySum finds
							// it; fee replies may come back in any order and each one updates only
							// its own row.
							getPaySum(i, info.getLotId(), info.getSpacesId(), info.getSpacesLogId());
						}
						adapter.notifyDataSetChanged();
						// Lock states are requested only after the rows exist, because the adapter
						// matches them by car number.
						getMyCars();
					} else {
						Toast.makeText(ParkInfo.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				lvParks.onRefreshComplete();
				Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取我的车辆
	 */
	private void getMyCars() {
		NetworkFunction.getMyCars(httpClient, sp.getData("USER_ID", 0), new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject joCar = data.getJSONObject(i);

							// Applied one car at a time; a car that has no parked row here matches
							// nothing in the list.
							adapter.setLockInfo(joCar.optString("carNumber"), joCar.optInt("lock"));
						}
					}
				} catch (JSONException e) {
					Toast.makeText(ParkInfo.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 锁车/解锁
	 */
	private void lock() {
		// Sends the toggled state: a row with isLock 0 sends 1, and a row with isLock 1 sends 0.
		// The reply reads its own copy, since another tap may change isLock before it arrives.
		final int wasLock = isLock;
		NetworkFunction.lock(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), carNum, 1 - isLock, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						// wasLock holds the state from before the request, so 0 means the car was
						// just locked.
						if (wasLock == 0) {
							Toast.makeText(ParkInfo.this, "锁车成功！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ParkInfo.this, "解锁成功！", Toast.LENGTH_SHORT).show();
						}
						// Reloads the list so the row shows the new lock state and the fields read
						// by the next onLock come from the server.
						getMyParkStatus();
					} else {
						Toast.makeText(ParkInfo.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 计算停车费用
	 *
	 * @param index       ListView中的位置
	 * @param lotId       车场ID
	 * @param spacesId    车位ID
	 * @param spacesLogId 车位日志ID
	 */
	private void getPaySum(final int index, int lotId, int spacesId, int spacesLogId) {
		// A session without a space arrives as 0 through optInt and is sent as -1 instead.
		if (spacesId == 0) {
			spacesId = -1;
		}
		// Captures the row object rather than the index, so the reply updates that object wherever
		// it sits by then.
		final ParkIncome info = items.get(index);
		NetworkFunction.getPaySum(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), lotId, spacesId, spacesLogId, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						// Only the first element is read; an empty data array throws
						// JSONException, which is only printed, and the row keeps its "price"
						// value.
						JSONObject joPark = data.getJSONObject(0);
						// The row is the one asked for; after a reload in between it is no longer
						// shown, and the new rows have their own requests.
						String totalSum = joPark.optString("totalSum");
						// Replaces the "price" value set while loading with the server's totalSum,
						// then redraws.
						info.setSettleSum(totalSum);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ParkInfo.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 自助缴费
	 *
	 * @param spacesLogId 车位日志ID
	 * @param lotId       车场ID
	 * @param spacesId    车位ID
	 * @param carNumber   车牌号
	 * @param optTime     停车开始时间
	 */
	private void selfPay(int spacesLogId, int lotId, int spacesId, String carNumber, String optTime) {
		NetworkFunction.selfPay(httpClient, sp.getData("USER_ID", 0), spacesLogId, lotId, spacesId, carNumber, optTime, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The spinner is shown in onStart and hidden on both success and failure.
				httpClient.cannelProgressBar();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// optString gives "" for a missing success key, so such a reply takes the
					// error branch instead of throwing.
					String suc = jo.optString("success");
					if (suc.equals("true")) {
						//请求成功，跳转到订单详情界面
						JSONArray data = jo.getJSONArray("data");
						JSONObject joPark = data.getJSONObject(0);
						Orders order = new Orders();
						// id, status.id and lotId.id are read with getInt, so a reply lacking any
						// of them goes to the catch and shows a toast without opening the details
						// screen; the other fields fall back to defaults.
						order.setId(joPark.getInt("id"));
						order.setStatus(joPark.getInt("status.id"));
						order.setStatusName(joPark.optString("status.statusName"));
						order.setOrderNumber(joPark.optString("orderNumber"));
						order.setUserName(joPark.optString("userId.userName"));
						order.setOrderTime(joPark.optString("orderTime"));
						order.setTimeFrom(joPark.optString("timeFrom"));
						order.setTimeTo(joPark.optString("timeTo"));
						// The money fields default to 0 when absent, while discountPro uses
						// optDouble without a fallback, which org.json returns as NaN.
						order.setTotalSum((float) joPark.optDouble("totalSum", 0));
						order.setPaySum((float) joPark.optDouble("paySum", 0));
						order.setPayAccount(joPark.optString("payAccount"));
						order.setCodeText(joPark.optString("spacesId.codeText"));
						order.setLotId(joPark.getInt("lotId.id"));
						order.setLotName(joPark.optString("lotId.name"));
						order.setDuration(joPark.optString("timeText"));
						order.setCouponsSum((float) joPark.optDouble("couponsSum", 0));
						order.setCouponsName(joPark.optString("couponsName"));
						order.setPayTypeid(joPark.optInt("payTypeid"));
						order.setCarNumber(joPark.optString("carNumber"));
						order.setPayType(joPark.optString("payTypepayType"));
						order.setDiscountPro(joPark.optDouble("lotIddiscountPro"));

						Intent intent = new Intent(ParkInfo.this, MyOrderDetailsActivity.class);
						// Handed over as an Intent extra, so Orders has to be Serializable or
						// Parcelable for this overload to compile.
						intent.putExtra("orderInfo", order);
						startActivity(intent);
					} else {
						Toast.makeText(ParkInfo.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ParkInfo.this, "网络访问异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 查询未支付账单
	 */
	private void getOrdersUnpay() {
		NetworkFunction.getOrders(httpClient, sp.getData("USER_ID", 0), 1, 1, 20, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpClient.cannelProgressBar();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String suc = jo.getString("success");
					if (suc.equals("true")) {
						JSONArray data = jo.getJSONArray("data");
						// Any non-empty data array counts as having unpaid bills; for example one
						// entry shows the prompt dialog and zero entries open SelfParkingActivity.
						if (data.length() > 0) {
							//存在未支付账单
							BillPromptDialog dialog = new BillPromptDialog();
							dialog.builder(ParkInfo.this);
							dialog.show();
						} else {
							//不存在未支付账单
							startActivity(new Intent(ParkInfo.this, SelfParkingActivity.class));
						}
					} else {
						Toast.makeText(ParkInfo.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				Toast.makeText(ParkInfo.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
