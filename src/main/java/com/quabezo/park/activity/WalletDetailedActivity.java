/*
 * Shows the user's account changes in a pull-to-refresh list, loaded page by page. initDatas hands
 * items to the adapter once; afterwards the list is only cleared or appended to, with
 * notifyDataSetChanged after each successful page. Pulling down reloads from row 1, and pulling up
 * asks for the rows after those already loaded. getAccountsItem fetches pageSum rows starting at
 * row.
 */
package com.quabezo.park.activity;

import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.adapter.AccountAdapter;
import com.quabezo.park.model.Accounts;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.yy.debug.YYToast;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetailedActivity extends BaseActivity {
    private PullToRefreshListView lvDetails;
    private AccountAdapter adapter;
    private final List<Accounts> items = new ArrayList<>();

    /**
     * The 1-based position of the first row to request: 1 for a reload, or one past the loaded
     * count for the next page.
     */
    private int row = 1;
    private final int pageSum = 20;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wallet_detail;
    }

    @Override
    protected void initViews() {
        lvDetails = (PullToRefreshListView) findViewById(R.id.lvDetails);
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("明细");
        adapter = new AccountAdapter(this);
        // initViews must run before this, because lvDetails is set there.
        adapter.setListItems(items);
        lvDetails.setAdapter(adapter);

        getAccountsItem();
    }

    @Override
    protected void initListeners() {
        lvDetails.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                row = 1;
                getAccountsItem();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With 20 items loaded, row becomes 21 and the next request asks for 20 rows
                // starting at 21.
                row = items.size() + 1;
                getAccountsItem();
            }
        });
    }

    private void getAccountsItem() {
        HttpClient httpClient = new HttpClient(this);
        // The reply is for this row; one that a later reload or page has replaced is dropped.
        final int requestRow = row;
        NetworkFunction.getAccountsItem(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), row, pageSum, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The refresh indicator is completed before the stale check, so a dropped reply
                // still ends the pull animation.
                lvDetails.onRefreshComplete();
                if (requestRow != row) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getString("success").equals("true")) {
                        JSONArray data = jo.getJSONArray("data");
                        Accounts accounts;
                        // A reply for row 1 replaces the list; a reply for any other row appends
                        // to it.
                        if (row == 1) {
                            items.clear();
                        }

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject joPark = data.getJSONObject(i);
                            accounts = new Accounts();
                            accounts.setId(joPark.optInt("id"));
                            // Keys such as "type.id" are looked up literally as flat names; a
                            // missing key yields 0 or an empty string instead of throwing.
                            accounts.setTypeId(joPark.optInt("type.id"));
                            accounts.setTypeName(joPark.optString("type.typeName"));
                            accounts.setChangeSum(joPark.optString("changeSum"));
                            accounts.setTime(joPark.optString("time"));
                            accounts.setRemark(joPark.optString("remark"));
                            items.add(accounts);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        YYToast.show(WalletDetailedActivity.this, jo.getString("exception"));
                    }

                } catch (JSONException e) {
                    YYToast.show(WalletDetailedActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onStart() {}

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure ends the pull animation without the stale check and leaves items
                // unchanged.
                lvDetails.onRefreshComplete();
                YYToast.show(WalletDetailedActivity.this, "当前网络异常,请检查网络设置");
            }
        });
    }
}
