/*
 * Runs the settings screen: customer service, update check, about, and logout, all dispatched
 * through one onClick switch on the view id. Logout asks for confirmation in a dialog, then clears
 * login flags and credentials in stored preferences and closes the screen. Update download
 * progress arrives as ApkDownloadEvent over EventBus, registered in initDatas and unregistered in
 * onDestroy, and is shown beside the update entry.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.dialog.LogoutDialog;
import com.quabezo.park.events.ApkDownloadEvent;
import com.quabezo.park.utils.Utils;
import com.quabezo.park.utils.VersionUtil;
import com.yy.utils.YYTextViewUtils;

import de.greenrobot.event.EventBus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutService;
    private LinearLayout layoutUpdate;
    private LinearLayout layoutAbout;
    private TextView btnLogout;
    private TextView tvApkDownload;

    @Override
    protected void onDestroy() {
        // Balances the register call in initDatas, so no further download events are delivered to
        // this destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {
        layoutService = (LinearLayout) findViewById(R.id.layoutService);
        layoutUpdate = (LinearLayout) findViewById(R.id.layoutUpdate);
        layoutAbout = (LinearLayout) findViewById(R.id.layoutAbout);
        btnLogout = (TextView) findViewById(R.id.btnLogout);
        tvApkDownload = (TextView) findViewById(R.id.tvApkDownload);
    }

    @Override
    protected void initDatas() {
        EventBus.getDefault().register(this);
        tvTitle.setText("设置");

        // The logout button is shown only when IS_LOGIN is stored as true; an absent key reads as
        // false and hides it.
        if (sp.getData("IS_LOGIN", false)) {
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            btnLogout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        layoutService.setOnClickListener(this);
        layoutUpdate.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutService: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("TITLE", "客服中心");
                // The service page URL is the app host plus the call/ path, opened in the in-app
                // web view under the given title.
                intent.putExtra("URL", Utils.getHost() + "call/");
                startActivity(intent);

                break;
            }
            case R.id.layoutUpdate:
                VersionUtil.getSeverVersionCode(SettingsActivity.this, true);
                break;

            case R.id.layoutAbout: {
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btnLogout:
                final LogoutDialog dialog = new LogoutDialog();
                dialog.builder(SettingsActivity.this);
                // Touches outside the dialog do not dismiss it, so the user must choose
                // explicitly.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setListener(new LogoutDialog.OnLogoutClickListener() {
                    @Override
                    public void onLogout() {
                        // Resets auto-login, login state, park status, phone and password;
                        // saveData persists these values before the screen finishes.
                        sp.setData("AUTO_LOGIN", false);
                        sp.setData("IS_LOGIN", false);
                        sp.setData("PARK_STATUS",0);
                        sp.setData("USER_PHONE", "");
                        sp.setData("USER_PASSWORD", "");
                        sp.saveData();
                        SettingsActivity.this.finish();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ApkDownloadEvent event) {
        // Statuses 0 and 1 show the percent in blue and make the update entry unclickable, so no
        // second check starts mid-download; for example, status 1 with percent 42 shows "42%".
        // Status 2 shows 100%, 3 shows a red failure text and 4 a cancel text, and all three make
        // the entry clickable again. Other status values change nothing.
        switch (event.getStatus()) {
            case 0://已开始下载
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor(event.getPercent() + "%", "#1dbdf2")));
                layoutUpdate.setClickable(false);
                break;
            case 1://下载中
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor(event.getPercent() + "%", "#1dbdf2")));
                layoutUpdate.setClickable(false);
                break;
            case 2://下载完成
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("100%", "#1dbdf2")));
                layoutUpdate.setClickable(true);
                break;

            case 3: //下载失败
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新失败", "#ff0000")));
                layoutUpdate.setClickable(true);
                break;

            case 4: //取消更新
                tvApkDownload.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("更新取消", "#1dbdf2")));
                layoutUpdate.setClickable(true);
                break;
            default:
                break;
        }
    }
}
