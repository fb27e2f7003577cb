/*
 * Shows one notice in a web view, starting from what the list screen passed in and falling back to
 * a server load by id. The url extra is loaded first, then the content extra. Only when both are
 * empty does getNotice request the notice and apply the same url-then-content preference to the
 * reply.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.net.FilterInfo;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.MyJson;
import com.quabezo.park.net.User;
import com.yy.view.YYWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息（公告）详情
 * 
 */
public class NoticeDetailsActivity extends BaseActivity
{
	private YYWebView browser;

	/**
	 * 公告ID
	 */
	private int id;

	/**
	 * Address shown first; when it is empty, content is passed to loadUrl instead.
	 */
	private String url;
	
	private String content;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_notice_details;
	}

	@Override
	protected void initViews() {
		browser = (YYWebView) findViewById(R.id.wv_url);
	}

	@Override
	protected void initDatas() {
		Intent intent = getIntent();

		// The id is 0 when the extra is missing, and getNotice would then send 0 as the filter
		// value.
		id = intent.getIntExtra("id", 0);
		url = intent.getStringExtra("url");
		content = intent.getStringExtra("content");

		tvTitle.setText(intent.getStringExtra("title"));

		if (!TextUtils.isEmpty(url)) {
			browser.loadUrl(url);
		}
		else if (!TextUtils.isEmpty(content)){
			// content goes to the same loadUrl call that url uses.
			browser.loadUrl(content);
		}
		else
		{
			getNotice();
		}
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * 获取公告详情
	 */
	private void getNotice() {
		MyJson mj = new MyJson();
		User user = new User();
		// Credentials are attached only for a logged-in user; otherwise the request carries no
		// user.
		if (sp.getData("IS_LOGIN", false)) {
			user.setId(sp.getData("USER_ID", 0));
			user.setPwd(sp.getData("USER_PASSWORD", ""));
			mj.setUser(user);
		}

		// A single filter, id = the notice id sent as a string, selects the notice.
		ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
		FilterInfo filter = new FilterInfo();
		filter.setField("id");
		filter.setLogic("=");
		filter.setValue(id + "");

		filterList.add(filter);
		mj.setFilterInfo(filterList);

		Gson gson = new Gson();
		String json = gson.toJson(mj);

		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		// Sends load to the Notice hdr, with the same opt, hdr and _json keys the other screens
		// use.
		httpMap.put("opt", "load");
		httpMap.put("hdr", "Notice");
		httpMap.put("_json", json);

		HttpClient httpClient = new HttpClient(this);
		httpClient.sendRequest(0, httpMap,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONObject joPark = jo.getJSONArray("data")
										.getJSONObject(0);

								// Reply values overwrite the fields, and optString gives empty
								// strings for missing keys.
								url = joPark.optString("url");
								content= joPark.optString("content");

								// Unlike initDatas, this falls back to content even when content
								// is empty.
								if (!TextUtils.isEmpty(url)) {
									browser.loadUrl(url);
								}
								else
								{
									browser.loadUrl(content);
								}

							} else {
								Toast.makeText(NoticeDetailsActivity.this,
										jo.getString("exception"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, and nothing is loaded into the
							// browser.
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NoticeDetailsActivity.this,
								"当前网络异常,请检查网络设置", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
