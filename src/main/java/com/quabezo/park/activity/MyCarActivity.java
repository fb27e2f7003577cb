/*
 * Lists the user's cars in a pull-to-refresh list, opens another screen to add a car, and deletes
 * a car after confirmation. getMyCars rebuilds the shared items list, which the adapter holds by
 * reference, and notifies the adapter. It runs from initDatas, on every onResume and on pull-down.
 * A confirmed delete sends the request and, on success, calls getMyCars again so the list matches
 * the server.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.adapter.CarAdapter;
import com.quabezo.park.dialog.LogoutDialog;
import com.quabezo.park.model.Car;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的爱车
 */
public class MyCarActivity extends BaseActivity {

	private TextView empty;
	private TextView btnAddCar;
	private PullToRefreshListView lvCars;
	private CarAdapter adapter;
	/**
	 * This list is final and handed to the adapter once, so refreshes must clear and refill this
	 * same instance rather than replace it.
	 */
	private final List<Car> items = new ArrayList<Car>();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume picks up a car added in MyCarSubmitActivity when the user comes
		// back.
		getMyCars();
	}
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_car;
	}

	@Override
	protected void initViews() {
		empty = (TextView) findViewById(R.id.empty);
		btnAddCar  = (TextView) findViewById(R.id.btnAddCar);
		lvCars = (PullToRefreshListView) findViewById(R.id.lvCars);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("我的爱车");
		adapter = new CarAdapter(MyCarActivity.this);
		adapter.setItems(items);
		lvCars.setAdapter(adapter);
		getMyCars();
	}

	@Override
	protected void initListeners() {
		lvCars.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMyCars();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		btnAddCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyCarActivity.this, MyCarSubmitActivity.class));
			}
		});
		adapter.setListener(new CarAdapter.DeleteListener() {
			@Override
			public void onDelete(final int position) {
				// The confirmation uses LogoutDialog, whose onLogout callback serves as the
				// confirm action.
				LogoutDialog dialog = new LogoutDialog();
				dialog.builder(MyCarActivity.this);
				dialog.setListener(new LogoutDialog.OnLogoutClickListener() {
					@Override
					public void onLogout() {
						// The car is looked up by position in items only when the user confirms.
						deleteCar(items.get(position).getId());
					}
				});
				dialog.show("确认删除？");
			}
		});
	}

	private void getMyCars() {
		// Each call creates a new HttpClient; no progress bar is shown, and the pull-to-refresh
		// indicator is stopped instead.
		HttpClient httpClient = new HttpClient(this);
		NetworkFunction.getMyCars(httpClient, sp.getData("USER_ID", 0), new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The indicator is stopped before parsing, so it ends even when the response is a
				// refusal or malformed.
				lvCars.onRefreshComplete();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						JSONArray data=jo.getJSONArray("data");
						// The empty view is shown or hidden from the response count before the
						// list is rebuilt.
						if (data.length() == 0) {
							empty.setVisibility(View.VISIBLE);
						}else {
							empty.setVisibility(View.GONE);
						}
						items.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject joPark=data.getJSONObject(i);	
							Car car = new Car();
							// getInt makes id required: a record without it throws and ends the
							// rebuild before the adapter is notified, while the other fields fall
							// back to empty strings through optString.
							car.setId(joPark.getInt("id"));
							car.setBrand(joPark.optString("brand"));
							car.setModel(joPark.optString("model"));
							car.setCarNumber(joPark.optString("carNumber"));
							car.setAttachmentPath(joPark.optString("img_attachment.attachmentPath"));
							items.add(car);
						}
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(MyCarActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse errors are only printed; no toast is shown.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				lvCars.onRefreshComplete();
				Toast.makeText(MyCarActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void deleteCar(int id) {
		HttpClient httpClient = new HttpClient(this);
		// Sends the car id with the stored user id and password, read with defaults of 0 and an
		// empty string.
		NetworkFunction.deleteCar(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), id, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					if (jo.getString("success").equals("true")) {
						// Reloads the list from the server rather than removing the row locally.
						getMyCars();
						Toast.makeText(MyCarActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(MyCarActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyCarActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
