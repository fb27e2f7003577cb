/*
 * Stand-in for the Baidu Navi SDK guidance screen (com.baidu.navisdk.adapter.BNRouteGuideManager):
 * instead of turn-by-turn guidance its view tells the route last launched by BaiduNaviManager:
 * start and end (name and coordinates) and the straight-line distance between them.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;
import java.util.Locale;

public class BNRouteGuideManager {

	private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

	private BNRouteGuideManager() {
	}

	public static BNRouteGuideManager getInstance() {
		return INSTANCE;
	}

	/** The guidance view for the activity; the listener is not used. */
	public View onCreate(Activity activity, Object listener) {
		TextView view = new TextView(activity);
		int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setText(describe(BaiduNaviManager.getInstance().route));
		return view;
	}

	private static String describe(List<BNRoutePlanNode> route) {
		if (route == null) {
			return "暂无导航路线";
		}
		BNRoutePlanNode start = route.get(0);
		BNRoutePlanNode end = route.get(route.size() - 1);
		double metres = DistanceUtil.getDistance(new LatLng(start.getLatitude(), start.getLongitude()), new LatLng(end.getLatitude(), end.getLongitude()));
		String distance = metres < 1000 ? Math.round(metres) + "米" : String.format(Locale.US, "%.1f公里", metres / 1000);
		return "起点：" + node(start) + "\n终点：" + node(end) + "\n直线距离：" + distance;
	}

	private static String node(BNRoutePlanNode n) {
		return (n.getName() == null ? "" : n.getName()) + String.format(Locale.US, "（%.6f, %.6f）", n.getLatitude(), n.getLongitude());
	}
}
