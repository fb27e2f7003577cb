/*
 * Invite screen that shares a title, a link and a remark through Wechat.NAME, QQ.NAME, a QR-code
 * dialog or a platform picker dialog. Each of these actions needs IS_LOGIN in preferences and
 * otherwise opens LoginActivity instead. The share fields start with built-in defaults, and
 * getAdvert, run from initDatas, replaces them with the first advert record and tags the link with
 * the user id.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.dialog.ShareDialog;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.utils.ShareUtils;
import com.yy.utils.YYBitmapDownloadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivShareBg;
    private TextView tvShareWeChat, tvShareQQ, tvShare2Code;
    private ImageView ivShare;
    /**
     * These defaults are shared until getAdvert succeeds, and a tap that comes before the reply
     * shares them as they are.
     */
    private String strTitle = "一键停", strUrl = "http://m.parkapp.example/share.html", strRemark = "一键停“停方便”，世界很大，我们只选最方便的停车位，让停车每天遇见惊喜！";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_recommend;
    }

    @Override
    protected void initViews() {
        ivShareBg = (ImageView) findViewById(R.id.ivShareBg);
        tvShareWeChat = (TextView) findViewById(R.id.tvShareWeChat);
        tvShareQQ = (TextView) findViewById(R.id.tvShareQQ);
        tvShare2Code = (TextView) findViewById(R.id.tvShare2Code);
        ivShare = (ImageView) findViewById(R.id.ivShare);
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("邀请好友");
        getAdvert();
    }

    @Override
    protected void initListeners() {
        tvShareWeChat.setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShare2Code.setOnClickListener(this);
        ivShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvShareWeChat:
                // All four share actions use the same login gate; shares never run for a user who
                // is not signed in.
                if (sp.getData("IS_LOGIN", false)) {
                    ShareUtils.share(this, Wechat.NAME, strTitle, strUrl, strRemark);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tvShareQQ:
                if (sp.getData("IS_LOGIN", false)) {
                    ShareUtils.share(this, QQ.NAME, strTitle, strUrl, strRemark);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tvShare2Code:
                if (sp.getData("IS_LOGIN", false)) {
                    ShareDialog dialog = new ShareDialog();
                    dialog.builder(this);
                    // The QR dialog receives an empty first argument and whatever strUrl holds at
                    // tap time.
                    dialog.showWith2code("", strUrl);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ivShare:
                if (sp.getData("IS_LOGIN", false)) {
                    ShareDialog dialog = new ShareDialog();
                    dialog.builder(this);
                    // The picker calls back with the chosen platform name, which goes straight to
                    // ShareUtils.share along with the current share fields.
                    dialog.setPlatformSelectorListener(new ShareDialog.PlatformSelectorListener() {
                        @Override
                        public void onSelector(String platform) {
                            ShareUtils.share(RecommendActivity.this, platform, strTitle, strUrl, strRemark);
                        }
                    });
                    dialog.showWithPlatform("", strUrl, true);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取分享广告信息
     */
    private void getAdvert() {
        // A fresh client for each call, held final so the callbacks can hide its progress bar.
        final HttpClient httpClient = new HttpClient(this);
        NetworkFunction.getAdvert(httpClient, 6, sp.getData("CITY", ""), new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                httpClient.cannelProgressBar();

                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // Only a reply whose success is "true" changes anything; any other reply keeps
                    // the defaults without telling the user.
                    if (jo.getString("success").equals("true")) {
                        JSONArray data = jo.getJSONArray("data");
                        // Only the first advert is used; an empty array throws before any field is
                        // assigned, so the defaults stay intact.
                        JSONObject dataItem = data.getJSONObject(0);
                        strTitle = dataItem.optString("title");
                        // The user id is appended as a query parameter; for example url "u" with
                        // USER_ID 42 gives "u?id=42", and a missing url key gives "?id=42".
                        strUrl = dataItem.optString("url") + "?id=" + sp.getData("USER_ID", 0);
                        strRemark = dataItem.optString("remark");

                        String imgPath = dataItem.optString("img_attachment.attachmentPath");
                        // The background is replaced only when a path is present; otherwise the
                        // image from the layout stays.
                        if (!TextUtils.isEmpty(imgPath)) {
                            YYBitmapDownloadUtils.getInstance().display(ivShareBg, imgPath);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure only hides the progress bar, and the default share fields remain in use.
                httpClient.cannelProgressBar();
            }
        });
    }
}
