/*
 * Shows a pull-to-refresh list of notices loaded in batches from the server and opens the detail
 * screen for a tapped notice. Pulling down reloads from the start and pulling up appends the next
 * batch, both through getNotice. getNotice fills one shared items list that the adapter displays.
 * The row field holds the 1-based position of the first notice to fetch and is shared between the
 * refresh listener and the reply handler.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.adapter.NoticeAdapter;
import com.quabezo.park.model.Notice;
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
 * 通知消息（公告）
 * 
 */
public class NoticeActivity extends BaseActivity {
    private PullToRefreshListView lvNotice;
    /**
     * Filled in place by getNotice; being final, the reference given to the adapter's setItems
     * never changes.
     */
    private final List<Notice> items = new ArrayList<Notice>();
    private NoticeAdapter adapter;

    /**
     * 1-based position of the first notice to request, not a page number; see onPullUpToRefresh.
     */
    private int row = 1;// 开始页
    private final int pageSum = 20;// 每页显示的个数

    @Override
    protected int setLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initViews() {
        lvNotice = (PullToRefreshListView) findViewById(R.id.lvNotice);
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list counts one row before the first notice, so position 1 maps to items[0].
                Notice item = items.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(NoticeActivity.this, NoticeDetailsActivity.class);

                Bundle bundle = new Bundle();
                // Every field goes to the detail screen, which loads url first and then content,
                // and fetches by id only when both are empty; the concatenation turns each value
                // into a String.
                bundle.putInt("id", item.getId());
                bundle.putString("title", "" + item.getTitle());
                bundle.putString("url", "" + item.getUrl());
                bundle.putString("content", "" + item.getContent());

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("消息中心");

        adapter = new NoticeAdapter(this);
        adapter.setItems(items);
        lvNotice.setAdapter(adapter);

        // The first load uses row 1, and its reply clears an items list that is still empty.
        getNotice();
    }

    @Override
    protected void initListeners() {
        lvNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Going back to row 1 makes the reply clear items before filling them again.
                row = 1;
                getNotice();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The next request starts after what is already shown. For example, with 20
                // notices loaded, row becomes 21 and the request asks for pageSum, 20, more.
                row = items.size() + 1;
                getNotice();
            }
        });

    }

    /**
     * 获取公告列表
     */
    public void getNotice() {
        // Each call builds its own HttpClient.
        HttpClient httpClient = new HttpClient(this);
        // The reply is for this row; one that a later reload or page has replaced is dropped.
        final int requestRow = row;
        // The login flag, user id, password and city come from the shared preferences, with false,
        // 0 and empty strings as fallbacks.
        NetworkFunction.getNotice(httpClient,
                sp.getData("IS_LOGIN", false), sp.getData(
                        "USER_ID", 0), sp.getData(
                        "USER_PASSWORD", ""), sp.getData(
                        "CITY", ""), row, pageSum,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Ending the refresh before the stale check means a dropped reply still
                        // ends the pull gesture.
                        lvNotice.onRefreshComplete();
                        if (requestRow != row) {
                            return;
                        }
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);

                            if (jo.getString("success").equals("true")) {
                                JSONArray data = jo.getJSONArray("data");

                                // Only a reply for row 1 clears the list; later batches append to
                                // it.
                                if (row == 1) {
                                    items.clear();
                                }

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject joPark = data.getJSONObject(i);
                                    Notice notice = new Notice();

                                    // getInt makes id and type.id required, and a missing one
                                    // throws into the catch; the optString fields become empty
                                    // strings when absent.
                                    notice.setId(joPark.getInt("id"));
                                    notice.setTitle(joPark.optString("title"));
                                    notice.setContent(joPark
                                            .optString("content"));
                                    notice.setTime((joPark.optString("time")));
                                    notice.setTypeId(joPark.getInt("type.id"));
                                    notice.setTypeName(joPark
                                            .optString("type.noticeType"));
                                    notice.setUrl(joPark.optString("url"));
                                    notice.setInfo(joPark.optString("info"));

                                    items.add(notice);
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(NoticeActivity.this,
                                        jo.getString("exception"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure ends the refresh too but leaves row as the gesture set it.
                        lvNotice.onRefreshComplete();
                        Toast.makeText(NoticeActivity.this, "当前网络异常,请检查网络设置",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
