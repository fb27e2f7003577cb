/*
 * Loads a feedback page into a web view. getHelps builds a filter of type = 2, sorted by sort
 * ascending, serializes it with Gson, and requests records with opt=load and hdr=Advert. Each
 * returned record's url is then loaded into the browser. initDatas fires the request right after
 * setting the title.
 */
package com.quabezo.park.activity;

import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.net.FilterInfo;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.MyJson;
import com.quabezo.park.net.SortInfo;
import com.yy.view.YYWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class SettingsFeedbackActivity extends BaseActivity {
    private YYWebView browser;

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
        tvTitle.setText("意见反馈");
        getHelps();
    }

    @Override
    protected void initListeners() {

    }

    /**
     * 获取意见反馈页面地址并加载
     */
    private void getHelps() {
        // The filter and sort lists are wrapped in MyJson, turned into JSON by Gson, and sent as
        // the _json parameter.
        ArrayList<FilterInfo> filterList = new ArrayList<>();
        FilterInfo filter = new FilterInfo();
        filter.setField("type");
        filter.setLogic("=");
        filter.setValue("2");
        filterList.add(filter);

        //排序
        ArrayList<SortInfo> sortList = new ArrayList<>();
        SortInfo sortInfo = new SortInfo();
        sortInfo.setField("sort");
        sortInfo.setSort("ASC");
        sortList.add(sortInfo);

        MyJson mj = new MyJson();
        mj.setFilterInfo(filterList);
        mj.setSortInfo(sortList);
        Gson gson = new Gson();
        String json = gson.toJson(mj);

        HashMap<String, Object> httpMap = new HashMap<>();
        httpMap.put("opt", "load");
        httpMap.put("hdr", "Advert");
        httpMap.put("_json", json);
        // A local client is used, and no progress bar is shown during this request.
        HttpClient httpClient = new HttpClient(this);
        httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {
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
                        JSONArray data = jo.getJSONArray("data");
                        // Each record's url is loaded in turn, so with several records the last
                        // one ends up displayed. An empty data array loads nothing and shows no
                        // message.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject joPark = data.getJSONObject(i);
                            browser.loadUrl(joPark.optString("url"));
                        }
                    } else {
                        // The server's message is read from exception; if that key is absent,
                        // getString throws and the catch shows the generic toast.
                        Toast.makeText(SettingsFeedbackActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SettingsFeedbackActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures only toast, and the web view stays empty.
                Toast.makeText(SettingsFeedbackActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
