/*
 * Shares a title, text and link to one named ShareSDK platform and shows the outcome as a toast.
 */
package com.quabezo.park.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yy.debug.YYToast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 通过 ShareSDK 分享链接
 */
public class ShareUtils {

	/**
	 * 分享到指定平台
	 * @param platformName 平台名，如 Wechat.NAME、QQ.NAME
	 */
	public static void share(final Context context, String platformName, String title, String url, String text) {
		// The SDK is set up on each call, before the platform lookup that depends on it.
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(platformName);
		// An unknown platform name is reported at once and nothing is sent.
		if (platform == null) {
			YYToast.show(context, "分享失败");
			return;
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		// 回调可能不在主线程，提示统一回到主线程
		final Handler handler = new Handler(Looper.getMainLooper());
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				toast(handler, context, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				toast(handler, context, "分享失败");
			}
		});
		platform.share(sp);
	}

	/**
	 * Posts the toast to the main looper, so it is shown on the UI thread from any callback
	 * thread.
	 */
	private static void toast(Handler handler, final Context context, final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				YYToast.show(context, text);
			}
		});
	}
}
