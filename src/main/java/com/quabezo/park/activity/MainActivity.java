/*
 * Drives the home screen: an advert banner, a weather panel and a side drawer whose entries open
 * other screens, several of them only when the shared "IS_LOGIN" flag is set and LoginActivity
 * otherwise. A one-shot location client feeds MyLocationListener, and a usable fix stores the
 * city, then requests city-specific adverts and weather and tags the device for push with that
 * city until a tag call has succeeded. Pull-to-refresh rebuilds and restarts the location client,
 * and the failure branches of the listener and every outcome of the weather request end the
 * refresh spinner. Login, registration, logout and APK download events arrive through EventBus on
 * the main thread while the activity is registered, from initDatas until onDestroy.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.quabezo.park.R;
import com.quabezo.park.events.ApkDownloadEvent;
import com.quabezo.park.events.LoginEvent;
import com.quabezo.park.events.LogoutEvent;
import com.quabezo.park.events.RegisterEvent;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.utils.JPushUtil;
import com.quabezo.park.utils.VersionUtil;
import com.umeng.analytics.MobclickAgent;
import com.yy.activity.YYApplication;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshScrollView;
import com.yy.utils.YYBitmapDownloadUtils;
import com.yy.utils.YYTextViewUtils;
import com.yy.view.YYAdvertBannerView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every drawer entry and home tile wired in initListeners,
 * with onClick dispatching by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


	private ImageView ivDrawer;
	private ImageView ivAvatar;
	private DrawerLayout mDrawerLayout;
	private LinearLayout layoutUserInfo;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private TextView tvName;

	private TextView item_mycar;
	private TextView item_month_card;
	private LinearLayout item_feedback;
	private TextView item_share;
	private TextView item_settings;
	private TextView item_message;
	private TextView item_arrears;
	private LinearLayout layoutDiscoverSpaces;
	private LinearLayout layoutMybusiness;
	private LinearLayout layoutLockCar;
	private LinearLayout layoutBill;

	private ImageView ivWeather;
	private TextView tvTemp;
	private TextView tvCity;
	private TextView tvDescribe;
	private TextView tvApkDownload;
	/**
	 * onStart, onStop and the refresh listener all dereference this client, so initLocation must
	 * have created it before any of them run; each refresh replaces it with a new instance.
	 */
	private LocationClient mLocClient;
	/**
	 * The same listener instance is registered on every client that initLocation builds, so its
	 * fields and state carry across refreshes.
	 */
	public BDLocationListener myListener = new MyLocationListener();


	private YYAdvertBannerView advertBannerView;

	/**
	 * Static, so it lives for the whole process and is shared by all instances; starting at 0
	 * means the first back press is always further than 2500 ms from it and only shows the toast.
	 */
	private static long firstTime;

	private ImageView ivAirDot;
	private TextView tvAirCondition;
	/**
	 * Becomes true only when the push tag callback reports code 0; while false, every good
	 * location fix sends the city as a tag again.
	 */
	private boolean setTagSuccess = false;
	/**
	 * Only records the outcome: code 0 sets setTagSuccess, 6002 logs the timeout message, any
	 * other code logs the number; nothing here retries, and a later fix is what tries again.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
			switch (code) {
				case 0:
					setTagSuccess = true;
					logs = "Set tag and alias success";
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					break;

				default:
					logs = "Failed with errorCode = " + code;
					break;
			}

			LogUtils.e(logs);
		}

	};


	@Override
	protected int setLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViews() {
		advertBannerView = (YYAdvertBannerView) findViewById(R.id.advertBannerView);
		ivDrawer = (ImageView) findViewById(R.id.ivDrawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		ivWeather = (ImageView) findViewById(R.id.ivWeather);
		tvTemp = (TextView) findViewById(R.id.tvTemp);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
		layoutDiscoverSpaces = (LinearLayout) findViewById(R.id.layoutDiscoverSpaces);
		layoutMybusiness = (LinearLayout) findViewById(R.id.layoutMybusiness);
		layoutLockCar = (LinearLayout) findViewById(R.id.layoutLockCar);
		layoutBill = (LinearLayout) findViewById(R.id.layoutBill);
		item_arrears = (TextView) findViewById(R.id.item_arrears);
		tvName = (TextView) findViewById(R.id.tvName);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		layoutUserInfo = (LinearLayout) findViewById(R.id.layoutUserInfo);
		item_month_card = (TextView) findViewById(R.id.item_month_card);
		item_mycar = (TextView) findViewById(R.id.item_mycar);
		item_message = (TextView) findViewById(R.id.item_message);
		item_settings = (TextView) findViewById(R.id.item_settings);
		item_feedback = (LinearLayout) findViewById(R.id.item_feedback);
		item_share = (TextView) findViewById(R.id.item_share);
		tvApkDownload = (TextView) findViewById(R.id.tvApkDownload);
		ivAirDot = (ImageView) findViewById(R.id.ivAirDot);
		tvAirCondition = (TextView) findViewById(R.id.tvAirCondition);
	}

	@Override
	protected void initDatas() {

		EventBus.getDefault().register(this);  //注册eventbus

		// layoutTitle and tvDivider belong to the base class layout; the home screen hides them
		// and shows its own header.
		layoutTitle.setVisibility(View.GONE);
		tvDivider.setVisibility(View.GONE);
		// Puts a single local banner image in place at once, so the banner is not empty while the
		// advert request is pending or if it fails.
		List<View> viewList = new ArrayList<>();
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.mipmap.icon_main_banner);
		viewList.add(imageView);
		advertBannerView.addViews(viewList);

		// Builds the client here so onStart finds it ready to start.
		initLocation();

		VersionUtil.getSeverVersionCode(this, false);
		// When launched with a non-empty advert URL extra, that page opens in WebViewActivity on
		// top of this screen right away, with the title extra passed through.
		String advertWebUrl = getIntent().getStringExtra("ADVERT_WEB_URL");
		String advertTitle = getIntent().getStringExtra("ADVERT_TITLE");
		if(advertWebUrl!=null&&advertWebUrl.length()!=0){
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("TITLE",advertTitle);
			intent.putExtra("URL",advertWebUrl);
			startActivity(intent);
		}
		// For a user who is already logged in, getMyCars may send them straight to the add-car
		// screen if the server lists no cars.
		if(sp.getData("IS_LOGIN",false)){
			getMyCars();
		}


	}

	@Override
	protected void initListeners() {
		ivDrawer.setOnClickListener(this);
		layoutDiscoverSpaces.setOnClickListener(this);
		layoutMybusiness.setOnClickListener(this);
		layoutLockCar.setOnClickListener(this);
		layoutBill.setOnClickListener(this);
		layoutUserInfo.setOnClickListener(this);
		item_month_card.setOnClickListener(this);
		item_mycar.setOnClickListener(this);
		item_message.setOnClickListener(this);
		item_settings.setOnClickListener(this);
		item_feedback.setOnClickListener(this);
		item_arrears.setOnClickListener(this);
		item_share.setOnClickListener(this);

		// A refresh stops the current client, builds a fresh one with the same listener and starts
		// it; the spinner then ends from the listener's failure branches or from the weather
		// request's callbacks.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mLocClient.stop();
				initLocation();
				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		// The wallet, parking lock, bill, user info, my car and month card entries check
		// "IS_LOGIN" first and open LoginActivity when it is false; the drawer, discover, arrears,
		// message, share, settings and feedback entries open without a check.
		switch (view.getId()) {
			case R.id.ivDrawer:
				mDrawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.layoutDiscoverSpaces:
				startActivity(new Intent(this, DiscoverSpacesActivity.class));
				break;
			case R.id.layoutMybusiness:
				if (sp.getData("IS_LOGIN",false)) {
					startActivity(new Intent(this,MyWalletActivity.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.layoutLockCar:  //车位锁
				if (sp.getData("IS_LOGIN",false)) {
					startActivity(new Intent(this, ParkInfo.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}

				break;
			case R.id.layoutBill:
				if (sp.getData("IS_LOGIN",false)) {
					startActivity(new Intent(this, MyOrderListActivity.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.layoutUserInfo:
				if (sp.getData("IS_LOGIN",false)) {
					startActivity(new Intent(this, UserInfoActivity.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.item_mycar:
				if (sp.getData("IS_LOGIN",false)) {
					startActivity(new Intent(this, MyCarActivity.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.item_month_card:
				if (sp.getData("IS_LOGIN",false)) {
					startActivity(new Intent(this, MyMonthCardActivity.class));
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.item_arrears:      //欠费补缴
					// Arrears opens a fixed server page in the generic WebViewActivity, with no
					// login check.
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("TITLE", ("欠费补缴"));
					intent.putExtra("URL", "http://api.carpark.example/oldpay.jsp?time="+"1");
					startActivity(intent);
				break;
			case R.id.item_message:
				startActivity(new Intent(this, NoticeActivity.class));
				break;
			case R.id.item_share:
				startActivity(new Intent(this, RecommendActivity.class));
				break;
			case R.id.item_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case R.id.item_feedback:
				startActivity(new Intent(this, SettingsFeedbackActivity.class));
				break;
			default:

				break;
		}
	}

	@Override
	protected void onDestroy() {   //取消注册事件
		// Unregisters before super.onDestroy, pairing with the register call in initDatas, so no
		// event handler runs on a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {  //停止定位
		super.onStop();
		// Location stops whenever the screen is hidden; onStart starts it again, which also asks
		// for a fresh fix on every return to the screen.
		mLocClient.stop();
	}

	@Override
	protected void onStart() {  //启用定位
		super.onStart();
		// isStarted guards against starting a client that is already running, for example one
		// already started by a refresh.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	//定位
	private void initLocation() {
		// Each call makes a brand new client and registers myListener on it; the field then points
		// to the new client, so callers stop the old one first, as the refresh listener does.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Asks for results in Baidu's bd09ll latitude and longitude coordinate type.
		option.setCoorType("bd09ll");
		// A scan span of 0 requests a single location rather than periodic updates; the listener
		// also stops the client after a good fix.
		option.setScanSpan(0);
		// Address lookup must be on, otherwise getCity stays null and every fix falls into the
		// failure branches.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);

		mLocClient.setLocOption(option);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without a city counts as failed, as the city names everything below.
			if ((location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation) && location.getCity() != null) {
				// The city is persisted under "CITY" in shared preferences before the network
				// requests start.
				sp.setData("CITY", location.getCity());
				sp.saveData();

				getAdvert(location.getCity());
				// Adverts get the full city name, while weather gets it with every "市" character
				// removed, so a name ending in that suffix is sent without it.
				getWeather(location.getCity().replace("市",""));

				// Tags are set with a one-element set holding only the current city.
				if(!setTagSuccess) {  //推送标签未设置成功时，以所在城市设置标签
					Set<String> set = new HashSet<>();
					set.add(location.getCity());
					JPushInterface.setTags(MainActivity.this, set, mTagsCallback);
				}

				// Stopping after the first good fix means later callbacks are not processed; the
				// spinner for this path is ended by the weather callbacks, not here.
				mLocClient.stop();
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				// Every failure branch ends the refresh spinner, and only the server error case
				// also shows a long toast asking the user to check the location permission.
				mPullRefreshScrollView.onRefreshComplete();
				Toast.makeText(MainActivity.this, "请检查是否禁用获取位置信息权限", Toast.LENGTH_LONG).show();
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				mPullRefreshScrollView.onRefreshComplete();
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with StatService.onPause in onPause for page statistics.
		StatService.onResume(this);
		// A logged-in user's name and avatar come from preferences, and an empty avatar path
		// leaves the current image as it is; a logged-out user sees the "登录" label and the default
		// account icon.
		if (sp.getData("IS_LOGIN",false)) {
			tvName.setText(sp.getData("USER_NAME",""));
			if(!sp.getData("USER_ATTACHMENTPATH","").equals("")) {
				YYBitmapDownloadUtils.getInstance().display(ivAvatar, sp.getData("USER_ATTACHMENTPATH",""), null, null,
						new BitmapDisplayer() {
							@Override
							public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
								// Hands the loaded bitmap to CircleBitmapDisplayer, so the avatar
								// is drawn as a circle.
								new CircleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
							}
						});
			}
		} else {
			tvName.setText("登录");
			ivAvatar.setImageResource(R.mipmap.ic_accounts);
		}
	}


	@Override
	public void onBackPressed() {
		// Two presses within 2500 ms exit. Example: a press at 10000 ms with firstTime 0 gives a
		// difference of 10000, shows the toast and sets firstTime to 10000; a press at 11500 gives
		// 1500 and exits; a press at 13000 instead gives 3000 and shows the toast again.
		long secondTime = System.currentTimeMillis();
		if (secondTime - firstTime > 2500) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			firstTime = secondTime;
		} else {
			// Umeng is told the process is being killed before the application-wide exit.
			MobclickAgent.onKillProcess(this);
			YYApplication.exit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Repeats the same header update as onResume, reading name and avatar from preferences on
		// the way out as well.
		if (sp.getData("IS_LOGIN", false)) {
			tvName.setText(sp.getData("USER_NAME", ""));
			if(!sp.getData("USER_ATTACHMENTPATH","").equals("")) {
				YYBitmapDownloadUtils.getInstance().display(ivAvatar, sp.getData("USER_ATTACHMENTPATH",""), null, null,
						new BitmapDisplayer() {
							@Override
							public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
								new CircleBitmapDisplayer().display(bitmap, imageAware, loadedFrom);
							}
						});
			}
		} else {
			tvName.setText("登录");
			ivAvatar.setImageResource(R.mipmap.ic_accounts);
		}
	}

	/**
	 * 获取首页广告
	 */
	private void getAdvert(String city) {
		final HttpClient httpClient = new HttpClient(this);
		NetworkFunction.getAdvert(httpClient, 5, city, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// The banner changes only when "success" is the string "true"; a request
					// failure, a JSONException or any other value leaves the current banner in
					// place.
					if (jo.getString("success").equals("true")) {
						final JSONArray data = jo.getJSONArray("data");
						// Each advert becomes a FIT_XY image view in server order, and an empty
						// array falls back to the single local banner image.
						if(data.length()!=0) {
							List<View> viewList = new ArrayList<>();
							for (int i = 0; i < data.length(); i++) {
								final JSONObject dataItem = data.getJSONObject(i);
								ImageView imageView = new ImageView(MainActivity.this);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								// optString treats "img_attachment.attachmentPath" as one literal
								// key, not a nested path, and returns an empty string when it is
								// absent, which selects the local image.
								if (TextUtils.isEmpty(dataItem.optString("img_attachment.attachmentPath"))) {
									imageView.setImageResource(R.mipmap.icon_main_banner);
								} else {
									// The local banner drawable is used both while the remote
									// image loads and if it fails.
									YYBitmapDownloadUtils.getInstance().display(imageView, dataItem.optString("img_attachment.attachmentPath"),
											getResources().getDrawable(R.mipmap.icon_main_banner),
											getResources().getDrawable(R.mipmap.icon_main_banner));
								}
								// The click handler captures its own dataItem, so each banner
								// opens its own url; an empty url makes the click do nothing.
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!TextUtils.isEmpty(dataItem.optString("url"))) {
											Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
											intent.putExtra("TITLE", "详情");
											// The page is opened with the generic "详情" title, the
											// advert's title and remark as share data, and sharing
											// switched on.
											intent.putExtra("URL", dataItem.optString("url"));
											intent.putExtra("SHARE_TITLE", dataItem.optString("title"));
											intent.putExtra("REMARK", dataItem.optString("remark"));
											intent.putExtra("share", true);
											startActivity(intent);
										}
									}
								});
								viewList.add(imageView);
							}
							advertBannerView.addViews(viewList);
						} else {
							List<View> viewList = new ArrayList<>();
							ImageView imageView = new ImageView(MainActivity.this);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setImageResource(R.mipmap.icon_main_banner);
							viewList.add(imageView);
							advertBannerView.addViews(viewList);
						}
					}
				} catch (JSONException e) {

				}
			}


			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * 获取天气
	 *
	 * @param city 城市名称
	 */
	private void getWeather(String city) {
		HttpUtils http = new HttpUtils();
		String URL;
		try {
			// The city is URL-encoded as UTF-8 so that Chinese names survive in the query string.
			URL =	"http://apicloud.mob.com/v1/weather/query?key=YOUR_MOB_APP_KEY&city=" + URLEncoder.encode(city, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Ends the spinner here too, because the request is never sent on this path.
			mPullRefreshScrollView.onRefreshComplete();
			return;
		}
		http.send(HttpRequest.HttpMethod.GET,URL,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner ends before parsing, so malformed JSON or an unexpected
						// "msg" still stops it.
						mPullRefreshScrollView.onRefreshComplete();
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							LogUtils.e("天气                    " + jo.toString());
							// Only a "msg" of "success" updates the panel, using the first element
							// of "result"; an empty array makes getJSONObject(0) throw, which is
							// caught and leaves the old values.
							if (jo.getString("msg").equals("success")) {
								JSONArray jsonArray = jo.getJSONArray("result");
								JSONObject dataItem = jsonArray.getJSONObject(0);
								tvTemp.setText(dataItem.optString("temperature"));
								tvCity.setText(dataItem.optString("city"));
								tvDescribe.setText(dataItem.optString("weather"));
								// The air quality dot is shown only once real weather data has
								// arrived.
								ivAirDot.setVisibility(View.VISIBLE);
								tvAirCondition.setText(dataItem.optString("airCondition"));
								setWeatherIcon(dataItem.optString("weather"));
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
						// A failed request ends the spinner and keeps whatever weather was shown
						// before.
						mPullRefreshScrollView.onRefreshComplete();
					}
				}
		);
	}

	/**
	 * 设置天气图标
	 * @param weather 天气描述
     */
	private void setWeatherIcon(String weather) {
		// Matches the whole description exactly, so any extra text falls through to the default
		// icon. Example: "小到中雨" picks the moderate rain icon, "中到大雨" the heavy rain icon, and an
		// empty string the default.
		if(TextUtils.isEmpty(weather)){
			ivWeather.setImageResource(R.mipmap.icon_weather_default);
		} else {
			if (weather.equals("晴天") || weather.equals("晴") || weather.equals("少云")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_sunny);
			} else if (weather.equals("多云")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_cloud);
			} else if (weather.equals("阴")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_overcast);
			} else if (weather.equals("小雨") ||
					weather.equals("雨") ||
					weather.equals("阵雨") ||
					weather.equals("零散阵雨")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_rain_light);
			} else if (weather.equals("中雨") ||
					weather.equals("小到中雨")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_rain_moderate);
			} else if (weather.equals("中到大雨") ||
					weather.equals("大到暴雨") ||
					weather.equals("暴雨到大暴雨") ||
					weather.equals("大暴雨到特大暴雨") ||
					weather.equals("大雨") ||
					weather.equals("暴雨") ||
					weather.equals("大暴雨") ||
					weather.equals("特大暴雨")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_rain_heavy);
			} else if (weather.equals("小雪") ||
					weather.equals("阵雪") ||
					weather.equals("小到中雪")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_snow_light);
			} else if (weather.equals("中雪") ||
					weather.equals("中到大雪")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_snow_moderate);
			} else if (weather.equals("大雪") ||
					weather.equals("暴雪") ||
					weather.equals("大到暴雪")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_snow_heavy);
			} else if (weather.equals("雷阵雨") ||
					weather.equals("零散雷雨")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_thunder);
			} else if (weather.equals("雷阵雨伴有冰雹")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_hail);
			} else if (weather.equals("雨夹雪") ||
					weather.equals("冻雨")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_sleet);
			} else if (weather.equals("扬沙") ||
					weather.equals("强沙尘暴") ||
					weather.equals("沙尘暴")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_sand);
			} else if (weather.equals("浮尘") ||
					weather.equals("霾")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_smog);
			} else if (weather.equals("雾")) {
				ivWeather.setImageResource(R.mipmap.icon_weather_fog);
			} else {
				ivWeather.setImageResource(R.mipmap.icon_weather_default);
			}
		}
	}

	public void onEventMainThread(LoginEvent event) {
		// Registers the push id with the server, then checks whether the new user has any cars.
		sendChannelId(); //登录成功后  注册推送id
		getMyCars();
	}

	public void onEventMainThread(RegisterEvent event) {
		// After registration only the push id is sent; no car check is made.
		sendChannelId();    //注册推送id
	}

	public void onEventMainThread(LogoutEvent event){
		// Closes the other activities first, then clears the login flags, auto-login, PARK_STATUS
		// and the stored phone and password, and writes them with saveData.
		YYApplication.closeOthers(this);
		sp.setData("AUTO_LOGIN", false);
		sp.setData("IS_LOGIN", false);
		sp.setData("PARK_STATUS", 0);
		sp.setData("USER_PHONE", "");
		sp.setData("USER_PASSWORD", "");
		sp.saveData();
		// The Handler is created inside a main-thread event handler, so the delayed start of
		// LoginActivity, 1000 ms later, also runs on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
		}, 1000);
	}

	public void onEventMainThread(ApkDownloadEvent event){
		// Statuses 0 and 1 show the event's percent, 2 shows a fixed "100%", 3 a red failure label
		// and 4 a cancel label; any other status leaves the text unchanged.
		switch (event.getStatus()){
			case 0:
				tvApkDownload.setText(YYTextViewUtils.strToSpanned(
						YYTextViewUtils.strAddColor("更新：", "#000000")+YYTextViewUtils.strAddColor(event.getPercent()+"%", "#1dbdf2")));
				break;
			case 1:
				tvApkDownload.setText(YYTextViewUtils.strToSpanned(
						YYTextViewUtils.strAddColor("更新：", "#000000")+YYTextViewUtils.strAddColor(event.getPercent() + "%", "#1dbdf2")));
				break;
			case 2:
				tvApkDownload.setText(YYTextViewUtils.strToSpanned(
						YYTextViewUtils.strAddColor("更新：", "#000000")+YYTextViewUtils.strAddColor("100%", "#1dbdf2")));
				break;
			case 3:
				tvApkDownload.setText(YYTextViewUtils.strToSpanned(
						YYTextViewUtils.strAddColor("更新失败", "#ff0000")));
				break;
			case 4:
				tvApkDownload.setText(YYTextViewUtils.strToSpanned(
						YYTextViewUtils.strAddColor("更新取消", "#1dbdf2")));
				break;
		}
	}


	/**
	 * Sends the stored user id and password, the push registration id and the constant 1; a
	 * success reply is only logged, and failures and parse errors are silently ignored.
	 */
	private void sendChannelId() {
		final HttpClient httpClient = new HttpClient(this);
		NetworkFunction.sendChannelId(httpClient,
				sp.getData("USER_ID",0),
				sp.getData("USER_PASSWORD",""),
				JPushUtil.getRegistrationId(getApplicationContext()),
				1,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							JSONObject jo = new JSONObject(responseInfo.result);
							if(jo.getString("success").equals("true")){
								LogUtils.e("推送注册成功");
							}
						} catch (JSONException e){
						}
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Asks the server for the user's cars; only a successful reply with an empty "data" array
	 * opens MyCarSubmitActivity with "notAddCar" set to true, and any other outcome does nothing
	 * visible.
	 */
	private void getMyCars() {
		final HttpClient httpClient = new HttpClient(this);
		NetworkFunction.getMyCars(httpClient,
				sp.getData("USER_ID",0),
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							JSONObject jo = new JSONObject(responseInfo.result);
							if(jo.getString("success").equals("true")){
								JSONArray data = jo.getJSONArray("data");
								if(data.length()==0){
									Intent intent = new Intent(MainActivity.this, MyCarSubmitActivity.class);
									intent.putExtra("notAddCar",true);
									startActivity(intent);
								}
							}
						} catch (JSONException e){
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
