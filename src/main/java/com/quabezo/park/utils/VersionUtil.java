/*
 * Checks for a newer app version and, when the user agrees, downloads and installs it.
 * getSeverVersionCode asks the server through HttpClient and compares the versionCode it gets back
 * with the installed one. If the server's is higher, it opens a dialog that cannot be cancelled.
 * Choosing update starts download on a new thread, which reports progress as ApkDownloadEvents on
 * EventBus. After a successful download it posts install back to the main thread. Declining posts
 * a cancel event.
 */
package com.quabezo.park.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.events.ApkDownloadEvent;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.MyJson;
import com.yy.debug.YYToast;
import com.yy.utils.YYAppUtils;
import com.yy.utils.YYSDCardUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本检查与安装包下载。下载进度以 ApkDownloadEvent 发出：0 开始，1 下载中，2 完成，3 失败，4 取消。
 */
public class VersionUtil {

	/**
	 * 向服务器查询最新版本，有新版本时弹框提示更新
	 * @param manual 用户手动检查：已是最新或检查失败时给出提示
	 */
	public static void getSeverVersionCode(final Context context, final boolean manual) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("hdr", "AppVersion");
		map.put("opt", "get");
		// An empty envelope serializes to "{}", since Gson drops null fields.
		map.put("_json", new Gson().toJson(new MyJson()));
		new HttpClient(context).sendRequest(0, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// The success value is compared as text, so both the boolean true and the
					// string "true" pass.
					if (jo.getString("success").equals("true")) {
						// Only the first entry of data is read as the latest version.
						JSONObject version = jo.getJSONArray("data").getJSONObject(0);
						// Only a strictly higher server versionCode offers the update; an equal
						// one counts as up to date.
						if (version.getInt("versionCode") > YYAppUtils.getVersionCode()) {
							showUpdateDialog(context, version.optString("versionName"),
									version.optString("remark"), version.getString("url"));
						} else if (manual) {
							YYToast.show(context, "已是最新版本");
						}
					} else if (manual) {
						YYToast.show(context, jo.optString("exception"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (manual) {
						YYToast.show(context, "网络请求失败");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (manual) {
					YYToast.show(context, "当前网络异常,请检查网络设置");
				}
			}
		});
	}

	private static void showUpdateDialog(final Context context, String versionName, String remark, final String url) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本" + versionName)
				.setMessage(remark)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The application context is used so the download and the install do not
						// hold the dialog's activity.
						download(context.getApplicationContext(), url);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining is reported as status 4 with a percent of 0.
						EventBus.getDefault().post(new ApkDownloadEvent(4, 0));
					}
				})
				.show();
	}

	/**
	 * 在后台线程把安装包下载到 <SD卡>/OKPS/ 下，完成后打开安装界面
	 */
	private static void download(final Context context, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The start event is posted before anything can fail, so a failure always follows
				// a start.
				EventBus.getDefault().post(new ApkDownloadEvent(0, 0));
				try {
					String sdPath = YYSDCardUtils.getSDCardPath();
					// Without an SD card path the download ends as a failure event with status 3.
					if (sdPath == null) {
						throw new Exception("SD card not mounted");
					}
					File folder = new File(sdPath, "OKPS");
					folder.mkdirs();
					// The file name is the last path segment of the url, so ".../park-2.apk" is
					// saved as OKPS/park-2.apk. Any file already there is overwritten.
					final File apk = new File(folder, Uri.parse(url).getLastPathSegment());
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					// getContentLength is -1 when the server sends no length. In that case no
					// progress events are posted, only start and finish.
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					long done = 0;
					int percent = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// Progress is posted only when the whole percent rises. With a total of
						// 200000 bytes, the first 8192 bytes give 819200 / 200000 = 4, so 4 is
						// posted. Further reads post only at 5, 6 and so on.
						if (total > 0 && done * 100 / total > percent) {
							percent = (int) (done * 100 / total);
							EventBus.getDefault().post(new ApkDownloadEvent(1, percent));
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Completion is posted only after the file stream is closed, so the file on
					// disk is complete.
					EventBus.getDefault().post(new ApkDownloadEvent(2, 100));
					// The installer is started from the main looper, not from the download thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							install(context, apk);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new ApkDownloadEvent(3, 0));
				}
			}
		}).start();
	}

	private static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// A new-task flag is needed because the activity is started from an application context,
		// not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
