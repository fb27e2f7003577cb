/*
 * Shows parking lots around the user or a searched point on a Baidu map, and lets the user open
 * one lot's details and start route navigation to it. Location fixes arrive in
 * MyLocationListenner. On the first fix it centres the map and calls getParks, which fetches a
 * JSON list; showAllParks then redraws one marker per lot, each carrying a ParkingLot. The key
 * point (mkeyLng, mkeyLat) and the type filter mRadioPark are shared by search results, refresh,
 * the locate button, the filter and map panning. The bottom panel's state lives in mLayerType, is
 * drawn by showBottomDetail and is stepped down by back presses. initListeners dereferences
 * mBaiduMap and myOrientationListener, so initMap, called from initDatas, has to run before it.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.model.ParkingLot;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.utils.MyOrientationListener;
import com.yy.debug.YYToast;
import com.yy.utils.YYFileUtils;
import com.yy.utils.YYSDCardUtils;
import com.yy.utils.YYTextViewUtils;
import com.yy.view.YYRectangleRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSpacesActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for SearchActivity; onActivityResult acts only on results with this code and
	 * RESULT_OK.
	 */
	public static final int REQUSET = 1;// 搜索requset
	private AutoCompleteTextView tvSearchKey;// 搜索框
	private ImageView ivVoiceInput;// 语音
	private ImageView ivMapJia;// map+
	private ImageView ivMapJian;// map-
	private TextView tvTraffic;// 路况
	private ImageView ivParkType;// 停车场类型
	private ImageView ivMapRefresh;// 刷新
	private ImageView ivMapLoc;// 定位
	private LinearLayout layoutRule;
	private TextView tvRuleDetail;// 详情
	private TextView tvParkName;// 停车场名称
	private TextView tvParkDistance;// 停车场距离
	private TextView tvParkFreeNum;// 剩余
	private TextView tvParkFreeTime;// 免费时长
	private TextView tvParkCharge;// 收费
	private LinearLayout layoutRuleContent;
	private TextView tvRuleContent;// 规则
	private LinearLayout layoutParkNav, layoutParkMap;// 到这去、蓝牙导航
	private ImageView ivParkTypeClose;// 关闭类型
	private TextView tvShadow;// 阴影
	private YYRectangleRadioGroup rgParkType;// 类型选择
	private MapView mMapView;
	private ImageView ivDivider;
	private BaiduMap mBaiduMap;// 地图基本操作管理类
	/**
	 * Read by showBottomDetail and onBackPressed; back steps 2 to 1 to 0, and 3 straight to 0.
	 */
	private int mLayerType = 0;// 0无弹出布层，1底层，2底层详情，3停车场类型
	/**
	 * Passed unchanged as the type argument of every getParks call.
	 */
	private int mRadioPark = 0;// 0所有，1路边，2停车场，3路侧收费
	/**
	 * Point of the last automatic fetch; a finished pan refetches only when the new centre is more
	 * than 3000 m from it.
	 */
	private LatLng mLastLatLng;// 上一坐标点
	private LatLng mCenterLatLng;// 地图中心坐标点
	/**
	 * The zoom used when centring is the SDK maximum minus this value, e.g. a maximum of 21 gives
	 * level 16.
	 */
	private final int MAP_ZOOM = 5;// 相对最大缩放级别的差值
	/**
	 * Replaced wholesale by each successful response and read only by showAllParks.
	 */
	private JSONArray allParksData;// 所有的停车场
	private String mMyAddress;

	/**
	 * Only the first successful fix recentres the map and fetches; later fixes just move the
	 * location icon.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Limits the server-error permission toast to one showing per activity instance.
	 */
	private boolean isFirstLocFailed = true;// 是否是第一次定位失败

	private double mCurrentLantitude;// 当前纬度
	private double mCurrentLongitude;// 当前经度
	private LatLng mMyLatLng;// 我的位置
	private float mCurrentAccracy;// 当前精确度
	private LocationClient mLocClient;// 定位SDK的核心类
	public MyLocationListenner myListener;
	private MyOrientationListener myOrientationListener;
	private int mZDirection;// 当前方向
	private String mCity = "武汉";// 当前城市

	private String mkeyWord;// 搜索关键字
	/**
	 * Kept as strings because they go straight into getParks; set by the first fix, finished pans,
	 * the locate button, search results and mapRefresh.
	 */
	private String mkeyLng, mkeyLat;// 搜索到的点

	/**
	 * Copied from the tapped lot; when empty, the bluetooth-navigation button shows a toast
	 * instead of opening BluetoothNavi.
	 */
	private String lotIdbnUrl = "";// 当前停车场蓝牙导航的url
	/**
	 * Filled from the last tapped marker and used as the destination by the navigation button.
	 */
	private double lat, lng;// 当前选中停车场的坐标
	private String name;// 当前选中停车场的名字
	/**
	 * Marker currently drawn with the pressed icon; its title holds the lot's nature id as text,
	 * so "3" restores the road icon and anything else restores the parking-lot icon.
	 */
	Marker mLastMarker;

	/**
	 * Index 1 is the icon for nature id 3 and index 2 is for every other lot; only these two
	 * indexes are read in this class, in both arrays.
	 */
	private final int[] icons = new int[] { R.mipmap.ic_marker_all, R.mipmap.ic_marker_road, R.mipmap.ic_marker_parkinglot };
	private final int[] iconsPressed = new int[] { R.mipmap.ic_marker_all_pressed, R.mipmap.ic_marker_road_pressed, R.mipmap.ic_marker_parkinglot_pressed };

	@Override
	protected int setLayoutId() {
		return R.layout.activity_discover_spaces;
	}

	@Override
	protected void initViews() {
		tvSearchKey = (AutoCompleteTextView) findViewById(R.id.tvSearchKey);
		ivVoiceInput = (ImageView) findViewById(R.id.ivVoiceInput);
		ivMapJia = (ImageView) findViewById(R.id.ivMapJia);
		ivMapJian = (ImageView) findViewById(R.id.ivMapJian);
		tvTraffic = (TextView) findViewById(R.id.tvTraffic);
		ivParkType = (ImageView) findViewById(R.id.ivParkType);
		ivMapRefresh = (ImageView) findViewById(R.id.ivMapRefresh);
		ivMapLoc = (ImageView) findViewById(R.id.ivMapLoc);
		layoutRule = (LinearLayout) findViewById(R.id.layoutRule);
		tvRuleDetail = (TextView) findViewById(R.id.tvRuleDetail);
		tvParkName = (TextView) findViewById(R.id.tvParkName);
		tvParkDistance = (TextView) findViewById(R.id.tvParkDistance);
		tvParkFreeNum = (TextView) findViewById(R.id.tvParkFreeNum);
		tvParkFreeTime = (TextView) findViewById(R.id.tvParkFreeTime);
		tvParkCharge = (TextView) findViewById(R.id.tvParkCharge);
		layoutRuleContent = (LinearLayout) findViewById(R.id.layoutRuleContent);
		tvRuleContent = (TextView) findViewById(R.id.tvRuleContent);
		layoutParkNav = (LinearLayout) findViewById(R.id.layoutParkNav);
		layoutParkMap = (LinearLayout) findViewById(R.id.layoutParkMap);
		ivDivider = (ImageView) findViewById(R.id.ivDivider);
		tvShadow = (TextView) findViewById(R.id.tvShadow);
		ivParkTypeClose = (ImageView) findViewById(R.id.ivParkTypeClose);
		rgParkType = (YYRectangleRadioGroup) findViewById(R.id.rgParkType);
		mMapView = (MapView) findViewById(R.id.mapView);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("找车位");
		allParksData = new JSONArray();
		initMap();
	}

	@Override
	protected void initListeners() {
		tvSearchKey.setOnClickListener(this);
		ivVoiceInput.setOnClickListener(this);
		ivMapJia.setOnClickListener(this);
		ivMapJian.setOnClickListener(this);
		tvTraffic.setOnClickListener(this);
		ivParkType.setOnClickListener(this);
		ivMapRefresh.setOnClickListener(this);
		ivMapLoc.setOnClickListener(this);
		tvRuleDetail.setOnClickListener(this);
		layoutParkNav.setOnClickListener(this);
		layoutParkMap.setOnClickListener(this);
		ivParkTypeClose.setOnClickListener(this);
		tvShadow.setOnClickListener(this);
		// Returning true consumes every touch on the bottom panel, so taps on it are not passed on
		// to the views behind it.
		layoutRule.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// A new filter closes the selector and refetches around the current key point with move 1,
		// so the map also recentres on that point.
		rgParkType.setOnCheckedChangeListener(new YYRectangleRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(YYRectangleRadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbAll:
					mRadioPark = 0;
					ivParkType.setImageResource(R.mipmap.ic_marker_selector_all);
					break;
				case R.id.rbRoad:
					mRadioPark = 1;
					ivParkType.setImageResource(R.mipmap.ic_marker_selector_road);
					break;
				case R.id.rbParkinglot:
					mRadioPark = 2;
					ivParkType.setImageResource(R.mipmap.ic_marker_selector_parkinglot);
					break;
				case R.id.rbMoney:
					mRadioPark = 3;
					ivParkType.setImageResource(R.mipmap.ic_marker_selector_money);
					break;
				}
				dismissSelectorLayer();
				getParks(mkeyLng, mkeyLat, mRadioPark, 1);
			}
		});
		// 方向传感器变化时更新我的位置图标的方向
		myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
			@Override
			public void onOrientationChanged(float x) {
				// Orientation events come separately from fixes, so the last stored fix is reused
				// with the new heading; before any fix the coordinates are still the default 0.
				mZDirection = (int) x;
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(mCurrentAccracy).direction(mZDirection).latitude(mCurrentLantitude).longitude(mCurrentLongitude).build());
			}
		});
		// 当地图状态（地图的缩放、旋转和移动的最终状态）发生改变时
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// The centre is read from the visible bounds when a gesture ends. A pan of 3.5 km
				// from mLastLatLng fetches with move 0, while a pan of 2 km does not. The key
				// point follows the centre in both cases, so refresh and the filter use it.
				mCenterLatLng = mBaiduMap.getMapStatus().bound.getCenter();
				if (DistanceUtil.getDistance(mCenterLatLng, mLastLatLng) > 3000) {
					getParks(mCenterLatLng.longitude + "", mCenterLatLng.latitude + "", mRadioPark, 0);
					mLastLatLng = mCenterLatLng;
				}
				mkeyLat = mCenterLatLng.latitude + "";
				mkeyLng = mCenterLatLng.longitude + "";
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {// 每个覆盖物的回调信息抽象类的实例化
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean result = false;
				// In this class extra info is set only in showAllParks; other markers are reported
				// as not handled.
				if (marker.getExtraInfo() == null) {
					result = false;
				} else {
					ParkingLot pLot = (ParkingLot) marker.getExtraInfo().get("pLot");
					lat = pLot.getLat();
					lng = pLot.getLng();
					name = pLot.getName();
					mLayerType = 1;
					updateBottomDetail(pLot);
					showBottomDetail();

					// Puts the previously selected marker back to its normal icon before the new
					// one is highlighted.
					BitmapDescriptor road = BitmapDescriptorFactory.fromResource(icons[1]);
					BitmapDescriptor parkinglot = BitmapDescriptorFactory.fromResource(icons[2]);
					if (mLastMarker != null) {
						if (mLastMarker.getTitle().equals("3")) {
							mLastMarker.setIcon(road);
						} else {
							mLastMarker.setIcon(parkinglot);
						}
					}

					BitmapDescriptor roadPressed = BitmapDescriptorFactory.fromResource(iconsPressed[1]);
					BitmapDescriptor parkinglotPressed = BitmapDescriptorFactory.fromResource(iconsPressed[2]);
					// Nature id 3 gets the pressed road icon and every other id the pressed
					// parking-lot icon, matching the choice in showAllParks.
					if (pLot.getNatureId() == 3) {
						marker.setIcon(roadPressed);
					} else {
						marker.setIcon(parkinglotPressed);
					}
					mLastMarker = marker;
					// The title is written after selection so that the next tap, or
					// showBottomDetail in states 0 and 3, can pick the right normal icon.
					mLastMarker.setTitle("" + pLot.getNatureId());
					result = true;
				}
				return result;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Tapping a map POI or empty map closes the panel; showBottomDetail in state 0
				// also restores the selected marker's icon.
				mLayerType = 0;
				showBottomDetail();
				return false;
			}

			@Override
			public void onMapClick(LatLng pt) {
				mLayerType = 0;
				showBottomDetail();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Search and voice open the same SearchActivity with the current city and differ only in
		// the isVoice flag; the chosen place returns through onActivityResult.
		case R.id.tvSearchKey:// 搜索
			Intent search = new Intent(this, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("city", mCity);
			bundle.putBoolean("isVoice", false);
			search.putExtras(bundle);
			startActivityForResult(search, REQUSET);
			break;
		case R.id.ivVoiceInput:// 语音
			Intent searchVoice = new Intent(this, SearchActivity.class);
			Bundle bundleVoice = new Bundle();
			bundleVoice.putString("city", mCity);
			bundleVoice.putBoolean("isVoice", true);
			searchVoice.putExtras(bundleVoice);
			startActivityForResult(searchVoice, REQUSET);
			break;
		case R.id.ivMapJia:// 地图+
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			break;
		case R.id.ivMapJian:// 地图-
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			break;
		case R.id.tvTraffic:// 路况
			// The map's own traffic flag decides the toggle, and the text colour and top icon
			// follow it.
			if (mBaiduMap.isTrafficEnabled()) {
				mBaiduMap.setTrafficEnabled(false);
				tvTraffic.setTextColor(Color.parseColor("#666666"));
				YYTextViewUtils.setDrawableTop(tvTraffic, R.mipmap.map_traffic);
			} else {
				mBaiduMap.setTrafficEnabled(true);
				tvTraffic.setTextColor(Color.parseColor("#48b4ff"));
				YYTextViewUtils.setDrawableTop(tvTraffic, R.mipmap.map_traffic_pressed);
			}
			break;
		case R.id.ivParkType:
			showSelectorLayer();
			break;
		case R.id.ivMapRefresh:// 刷新
			mapRefresh();
			break;
		case R.id.ivMapLoc:// 定位
			// Nothing happens until a fix has set mMyLatLng; my position becomes the key point,
			// and move 1 recentres the map there.
			if (mMyLatLng != null) {
				mkeyLng = mMyLatLng.longitude + "";
				mkeyLat = mMyLatLng.latitude + "";
				tvSearchKey.setText("");
				getParks(mkeyLng, mkeyLat, mRadioPark, 1);
			}
			break;
		case R.id.tvRuleDetail:
			// Toggles summary (1) and expanded (2); from any other state the panel opens as
			// summary.
			if (mLayerType == 1) {
				mLayerType = 2;
			} else {
				mLayerType = 1;
			}
			showBottomDetail();
			break;
		case R.id.layoutParkNav:// 到这去
			// The start node is my position, so navigation needs both an initialised navigation
			// SDK (set up by initNavi after the map loads) and a fix.
			if (BaiduNaviManager.isNaviInited() && mMyLatLng != null) {
				routePlanToNavi(lng, lat, name, BNRoutePlanNode.CoordinateType.BD09LL);
			}
			break;
		case R.id.layoutParkMap:// 蓝牙导航
			if (TextUtils.isEmpty(lotIdbnUrl)) {
				YYToast.show(this, "暂无该停车场地图");
			} else {
				Intent bNavi = new Intent(this, BluetoothNavi.class);
				bNavi.putExtra("bnUrl", lotIdbnUrl);
				startActivity(bNavi);
			}
			break;
		case R.id.tvShadow:
			dismissSelectorLayer();
			break;
		case R.id.ivParkTypeClose:
			dismissSelectorLayer();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 开启图层定位
		mBaiduMap.setMyLocationEnabled(true);
		// The isStarted check stops the client from being started twice; onStop stops the location
		// layer, client and sensor started here.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		myOrientationListener.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 关闭图层定位
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient.stop();
		myOrientationListener.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is nulled after destruction so that MyLocationListenner drops fixes that arrive
		// later.
		mMapView.onDestroy();
		mMapView = null;
	}

	/**
	 * Receives repeated fixes at the 1000 ms scan span set in initMap.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			// Only GPS, network and offline fixes count as positions; a server error shows the
			// permission toast once, and other types are ignored.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(mZDirection)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mCurrentAccracy = location.getRadius();
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();
				mBaiduMap.setMyLocationData(locData);
				mMyLatLng = new LatLng(mCurrentLantitude, mCurrentLongitude);
				// The address is available because initMap requests it with
				// setIsNeedAddress(true); it becomes the start-node name for navigation.
				mMyAddress = location.getAddress().address;
				// The first fix seeds the last, centre and key points so the 3000 m pan check has
				// a reference. It zooms the map there and fetches with move 0, because the map has
				// already been moved. It also takes the city passed to SearchActivity.
				if (isFirstLoc) {
					isFirstLoc = false;
					mLastLatLng = mMyLatLng;
					mCenterLatLng = mMyLatLng;
					mkeyLat = mCenterLatLng.latitude + "";
					mkeyLng = mCenterLatLng.longitude + "";
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mMyLatLng, mBaiduMap.getMaxZoomLevel() - MAP_ZOOM);
					mBaiduMap.setMapStatus(u);
					getParks(mCurrentLongitude + "", mCurrentLantitude + "", mRadioPark, 0);
					if (location.getCity() != null) {
						mCity = location.getCity();
					}
				}
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				if (isFirstLocFailed) {
					isFirstLocFailed = false;
					Toast.makeText(DiscoverSpacesActivity.this, "请检查是否禁用获取位置信息权限", Toast.LENGTH_LONG).show();
				}
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				// 网络连接错误
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				// 定位条件错误
			}
		}
	}

	private void initMap() {
		// Created before anything else because initListeners attaches its callback to it.
		myOrientationListener = new MyOrientationListener(getApplicationContext());
		mMapView.showZoomControls(false);// 隐藏缩放控件
		// 隐藏地图上的百度logo
		for (int i = 0; i < mMapView.getChildCount(); i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ImageView) {
				child.setVisibility(View.GONE);
			}
		}
		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);// 屏蔽手势
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		// Navigation is initialised only once the map reports it has loaded.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// 初始化导航
				initNavi();
			}
		});
		// 显示模式、是否跟随、自定义覆盖物bitmap
		MyLocationConfiguration mLocationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked));
		mBaiduMap.setMyLocationConfigeration(mLocationConfig);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		// 设置定位参数
		LocationClientOption mOption = new LocationClientOption();
		// bd09ll fixes match the BD09LL coordinate type given to the navigator, so start and end
		// nodes use one system.
		mOption.setCoorType("bd09ll");// 设置坐标类型
		mOption.setScanSpan(1000);
		mOption.setIsNeedAddress(true);
		mOption.setOpenGps(true);
		mLocClient.setLocOption(mOption);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUSET && resultCode == RESULT_OK) {
			mkeyWord = data.getStringExtra("keyWord");
			mkeyLng = data.getStringExtra("keyLng");
			mkeyLat = data.getStringExtra("keyLat");
			// Centre and last point both become the searched place, so a later pan is measured
			// from there rather than from the old position.
			mCenterLatLng = new LatLng(Double.parseDouble(mkeyLat), Double.parseDouble(mkeyLng));
			mLastLatLng = mCenterLatLng;
			tvSearchKey.setText(mkeyWord);
			getParks(mkeyLng, mkeyLat, mRadioPark, 1);
		}
	}

	/**
	 * 获取停车场数据
	 */
	private void getParks(String longitude, String latitude, int type, final int move) {
		// Each request gets its own HttpClient, whose progress bar is shown in onStart and hidden
		// on success or failure. The saved login flag, user id and password are sent with the
		// point and type.
		final HttpClient httpClient = new HttpClient(this);
		NetworkFunction.getParks(httpClient, sp.getData("IS_LOGIN", false), sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), longitude, latitude, type, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// Only a "success" value of "true" replaces allParksData and redraws; on any
					// other value, or a JSON error, the markers already on the map stay.
					if (jo.getString("success").equals("true")) {
						allParksData = jo.getJSONArray("data");
						showAllParks(move);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				httpClient.cannelProgressBar();
			}
			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
			}
		});
	}

	/**
	 * 显示所有停车场
	 */
	private void showAllParks(int move) {
		// Clears every overlay first, so markers from earlier fetches are removed before the new
		// set is drawn.
		mBaiduMap.clear();
		for (int i = 0; i < allParksData.length(); i++) {
			// Each entry is parsed in its own try, so a bad entry does not stop the rest.
			try {
				JSONObject joPark = allParksData.getJSONObject(i);
				LatLng resLatLng = new LatLng(joPark.getDouble("lat"), joPark.getDouble("lng"));
				int markerIcon;
				// "nature.id" is a flat key containing a dot; optInt yields 0 when it is missing,
				// which selects the parking-lot icon.
				if (joPark.optInt("nature.id") == 3) {
					markerIcon = icons[1];
				} else {
					markerIcon = icons[2];
				}

				MarkerOptions option = new MarkerOptions().position(resLatLng).icon(BitmapDescriptorFactory.fromResource(markerIcon));
				// The marker is added before the fields are read, so an entry that then fails to
				// parse keeps a marker without extra info, which onMarkerClick ignores.
				Marker marker = (Marker) (mBaiduMap.addOverlay(option));
				ParkingLot pLot = new ParkingLot();
				pLot.setId(joPark.getInt("id"));
				pLot.setName(joPark.getString("name"));
				pLot.setAddress(joPark.getString("address"));
				pLot.setDistance(joPark.getInt("distance"));
				pLot.setPrice((float) joPark.getDouble("price"));
				pLot.setLat(joPark.getDouble("lat"));
				pLot.setLng(joPark.getDouble("lng"));
				pLot.setIpsNum(joPark.getInt("ipsNum"));
				pLot.setIplNum(joPark.getInt("iplNum"));
				pLot.setIpsRemainNum(joPark.getInt("ipsRemainNum"));
				pLot.setIplRemainNum(joPark.getInt("iplRemainNum"));
				pLot.setNatureId(joPark.getInt("nature.id"));
				pLot.setNatureName(joPark.optString("nature.nature"));
				pLot.setType(joPark.getInt("type.id"));
				pLot.setInfo(joPark.optString("info"));
				pLot.setFreeTime(joPark.optString("freeTime"));
				pLot.setLotIdbnUrl(joPark.optString("bnUrl"));
				Bundle bundle = new Bundle();
				bundle.putSerializable("pLot", pLot);
				marker.setExtraInfo(bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With move 1 the map recentres on the key point after drawing; move 0 leaves the view
		// where it is.
		if (move == 1 && !TextUtils.isEmpty(mkeyLat) && !TextUtils.isEmpty(mkeyLng)) {
			LatLng keyLatLng = new LatLng(Double.parseDouble(mkeyLat), Double.parseDouble(mkeyLng));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(keyLatLng, mBaiduMap.getMaxZoomLevel() - MAP_ZOOM);
			mBaiduMap.setMapStatus(u);
		}
	}

	/**
	 * 更新底部详细数据
	 */
	private void updateBottomDetail(ParkingLot pLot) {
		// The divider and bluetooth-map button appear only when the lot has a bnUrl.
		if (TextUtils.isEmpty(pLot.getLotIdbnUrl())) {
			ivDivider.setVisibility(View.GONE);
			layoutParkMap.setVisibility(View.GONE);
		} else {
			ivDivider.setVisibility(View.VISIBLE);
			layoutParkMap.setVisibility(View.VISIBLE);
		}
		lotIdbnUrl = pLot.getLotIdbnUrl();
		tvParkName.setText(pLot.getName());
		double dis = DistanceUtil.getDistance(mMyLatLng, new LatLng(pLot.getLat(), pLot.getLng()));
		// 还没有定位到自己时不显示距离
		if (mMyLatLng == null) {
			tvParkDistance.setText("");
		} else if (dis < 1000) {
			tvParkDistance.setText(Math.round(dis) + "m");
		} else {
			tvParkDistance.setText(Math.round((dis / 100)) / 10.0 + "km");
		}
		// Shows the remaining count highlighted, followed by the total, e.g. 5/40.
		tvParkFreeNum.setText(Html.fromHtml("<font color='#00ccff'>" + pLot.getIpsRemainNum() + "</font>/" + pLot.getIpsNum()));
		tvParkFreeTime.setText(Html.fromHtml("<font color='#00ccff'>" + pLot.getFreeTime() + "</font>分钟"));
		tvParkCharge.setText(Html.fromHtml("<font color='#00ccff'>" + pLot.getPrice() + "</font>元/小时"));
		// Non-empty info is rendered as HTML.
		if (TextUtils.isEmpty(pLot.getInfo())) {
			tvRuleContent.setText("暂无数据");
		} else {
			tvRuleContent.setText(Html.fromHtml(pLot.getInfo()));
		}
	}

	/**
	 * 开始导航
	 */
	private void routePlanToNavi(Double poi_lng, Double poi_lat, String poi_name, BNRoutePlanNode.CoordinateType coType) {
		LatLng destLatLng = new LatLng(poi_lat, poi_lng);
		// Destinations under 50 m from my position get a toast instead of a route.
		if (DistanceUtil.getDistance(mMyLatLng, destLatLng) < 50) {
			Toast.makeText(this, "距离过近无法导航", Toast.LENGTH_SHORT).show();
		} else {
			BNRoutePlanNode sNode = new BNRoutePlanNode(mMyLatLng.longitude, mMyLatLng.latitude, mMyAddress, null, coType);
			BNRoutePlanNode eNode = new BNRoutePlanNode(poi_lng, poi_lat, poi_name, null, coType);
			if (sNode != null && eNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				// When the SDK is ready, DemoRoutePlanListener opens the guidance screen with the
				// start node.
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
			}
		}
	}

	/**
	 * Holds the start node and passes it to BNDemoGuideActivity under "routePlanNode"; a failed
	 * route plan does nothing.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(DiscoverSpacesActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
		}
	}

	private void mapRefresh() {
		// Does nothing before a centre is known. Without a search keyword the key point follows
		// the map centre; with one, the searched point is kept. The refetch uses move 0.
		if (mCenterLatLng != null) {
			if (mkeyWord == null || mkeyWord.equals("")) {
				mkeyLng = mCenterLatLng.longitude + "";
				mkeyLat = mCenterLatLng.latitude + "";
			}
			getParks(mkeyLng, mkeyLat, mRadioPark, 0);
		}
	}

	/**
	 * 初始化导航
	 */
	private void initNavi() {
		// Navigation needs an SD card path, and init runs only when the "OKPS" folder under it is
		// reported as created; initStart passes the TTS app id to the SDK.
		String sdPath = YYSDCardUtils.getSDCardPath();
		String naviFolder = sdPath + "/OKPS";
		if (sdPath != null) {
			if (YYFileUtils.createFolder(naviFolder)) {
				BaiduNaviManager.getInstance().init(this, sdPath, "OKPS", new BaiduNaviManager.NaviInitListener() {
					@Override
					public void initStart() {
						Bundle bundle = new Bundle();
						// 设置在线语音合成队列的appid
						bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
						BNaviSettingManager.setNaviSdkParam(bundle);
					}
					@Override
					public void initSuccess() {
					}
					@Override
					public void initFailed() {
					}
					@Override
					public void onAuthResult(int status, String msg) {
					}
				}, null, null, null);
			}
		}
	}

	/**
	 * 显示底部详细布局
	 */
	private void showBottomDetail() {
		// States 0 and 3 hide the panel and restore the selected marker's normal icon. State 1
		// shows the summary with "详情", and state 2 also shows the rules with "收起".
		switch (mLayerType) {
		case 0:
		case 3:
			layoutRule.setVisibility(View.GONE);
			tvRuleDetail.setText("详情");
			YYTextViewUtils.setDrawableRight(tvRuleDetail, R.mipmap.main_top);
			layoutRuleContent.setVisibility(View.GONE);
			BitmapDescriptor road = BitmapDescriptorFactory.fromResource(icons[1]);
			BitmapDescriptor parkinglot = BitmapDescriptorFactory.fromResource(icons[2]);
			if (mLastMarker != null) {
				if (mLastMarker.getTitle().equals("3")) {
					mLastMarker.setIcon(road);
				} else {
					mLastMarker.setIcon(parkinglot);
				}
			}
			break;
		case 1:
			layoutRule.setVisibility(View.VISIBLE);
			tvRuleDetail.setText("详情");
			YYTextViewUtils.setDrawableRight(tvRuleDetail, R.mipmap.main_top);
			layoutRuleContent.setVisibility(View.GONE);
			break;
		case 2:
			layoutRule.setVisibility(View.VISIBLE);
			tvRuleDetail.setText("收起");
			YYTextViewUtils.setDrawableRight(tvRuleDetail, R.mipmap.main_buttom);
			layoutRuleContent.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 显示类型选择布局
	 */
	private void showSelectorLayer() {
		// Setting state 3 and calling showBottomDetail hides the bottom panel before the selector
		// slides in; the shadow appears only after the animation ends.
		mLayerType = 3;
		showBottomDetail();
		ivParkTypeClose.setVisibility(View.VISIBLE);
		rgParkType.setVisibility(View.VISIBLE);
		Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.marker_in_anim);
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvShadow.setVisibility(View.VISIBLE);
			}
		});
		rgParkType.startAnimation(showAnim);
	}

	/**
	 * 隐藏类型选择布局
	 */
	private void dismissSelectorLayer() {
		// The state resets at once, but the shadow, close button and selector are hidden only when
		// the out animation ends.
		mLayerType = 0;
		Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.marker_out_anim);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				tvShadow.setVisibility(View.GONE);
				ivParkTypeClose.setVisibility(View.GONE);
				rgParkType.setVisibility(View.GONE);
			}
		});
		rgParkType.startAnimation(hideAnim);
	}

	@Override
	public void onBackPressed() {
		// Back closes the selector, or collapses the panel one level at a time; only with nothing
		// open does it leave the activity.
		if (mLayerType == 3) {
			mLayerType = 0;
			dismissSelectorLayer();
		} else if (mLayerType == 2) {
			mLayerType = 1;
			showBottomDetail();
		} else if (mLayerType == 1) {
			mLayerType = 0;
			showBottomDetail();
		} else {
			super.onBackPressed();
		}
	}
}
