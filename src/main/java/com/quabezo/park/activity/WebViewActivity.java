/*
 * Shows a page in a YYWebView, taking the title and URL from the launching intent, and can add a
 * share button. When the share extra is true, the shared title and URL come from the intent, and
 * the remark replaces its default only when REMARK is non-empty. The back icon steps back through
 * the web history before it closes the screen.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.quabezo.park.R;
import com.quabezo.park.dialog.ShareDialog;
import com.quabezo.park.utils.ShareUtils;
import com.yy.view.YYWebView;

public class WebViewActivity extends BaseActivity {

	private YYWebView browser;
	/**
	 * Share defaults; strTitle and strUrl are overwritten whenever sharing is enabled, so only
	 * strRemark's default can reach a share.
	 */
	private String strUrl = "http://m.share-site.example/share.html",strTitle = "一键停",strRemark="一键停“停方便”，世界很大，我们只选最方便的停车位，让停车每天遇见惊喜！";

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
		final Intent intent = getIntent();
		tvTitle.setText(intent.getStringExtra("TITLE"));
		browser.loadUrl(intent.getStringExtra("URL"));
		if (intent.getBooleanExtra("share", false)) {
			ivOther.setVisibility(View.VISIBLE);
			ivOther.setImageResource(R.mipmap.icon_webview_share);
			strTitle = intent.getStringExtra("SHARE_TITLE");
			strUrl = intent.getStringExtra("URL");
			if (!TextUtils.isEmpty(intent.getStringExtra("REMARK"))) {
                strRemark = intent.getStringExtra("REMARK");
            }
			ivOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final ShareDialog dialog = new ShareDialog();
					dialog.builder(WebViewActivity.this);
					dialog.setPlatformSelectorListener(new ShareDialog.PlatformSelectorListener() {
						@Override
						public void onSelector(String name) {
							// The platform name chosen in the dialog is passed on together with
							// the share values as they stand at click time.
							ShareUtils.share(WebViewActivity.this, name, strTitle, strUrl, strRemark);
						}
					});
					dialog.showWithPlatform("分享", strUrl,false);
				}
			});
		}
	}

	@Override
	protected void initListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (browser.canGoBack())
					browser.goBack();
				else
					finish();
			}

		});
	}
}
