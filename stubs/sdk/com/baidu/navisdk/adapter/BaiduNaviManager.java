/*
 * Stand-in for the Baidu Navi SDK manager (com.baidu.navisdk.adapter.BaiduNaviManager). init()
 * reports initStart, then initSuccess (or initFailed when the app's navi folder is missing) on the
 * main thread. launchNavigator() remembers the route for BNRouteGuideManager and reports
 * onJumpToNavigator on the main thread (onRoutePlanFailed before init or without a start and an
 * end).
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

	public interface NaviInitListener {
		void initStart();

		void initSuccess();

		void initFailed();

		void onAuthResult(int status, String msg);
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private boolean inited;
	/** The route last given to launchNavigator: start first, end last. */
	List<BNRoutePlanNode> route;

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public static boolean isNaviInited() {
		return INSTANCE.inited;
	}

	/** The last three (voice callback, voice handler, voice status listener) are not used. */
	public void init(Activity activity, final String sdcardRootPath, final String appFolderName, final NaviInitListener listener,
			Object ttsCallback, Object ttsHandler, Object ttsStatusListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.initStart();
				if (new File(sdcardRootPath, appFolderName).isDirectory()) {
					inited = true;
					listener.initSuccess();
				} else {
					listener.initFailed();
				}
			}
		});
	}

	public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGpsNav, final RoutePlanListener listener) {
		final boolean ok = inited && nodes != null && nodes.size() >= 2;
		if (ok) {
			route = new ArrayList<BNRoutePlanNode>(nodes);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onJumpToNavigator();
				} else {
					listener.onRoutePlanFailed();
				}
			}
		});
	}
}
