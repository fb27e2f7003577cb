/*
 * A WebView with JavaScript on and a plain WebViewClient, so followed links load inside the view.
 * Its loadUrl also accepts raw HTML text.
 */
package com.yy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 类名称：YYWebView.java
 * 功能简述: 开启JavaScript、在本控件内打开链接的WebView；loadUrl传入的不是网址时按HTML文本显示
 */
public class YYWebView extends WebView {

	public YYWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	/**
	 * @param zoom 是否允许缩放
	 * @param showControls 是否显示缩放按钮
	 */
	public void setSupportZoom(boolean zoom, boolean showControls) {
		WebSettings settings = getSettings();
		settings.setSupportZoom(zoom);
		// Built-in zoom is tied to zoom support; showControls only decides whether the on-screen
		// zoom buttons appear.
		settings.setBuiltInZoomControls(zoom);
		settings.setDisplayZoomControls(showControls);
	}

	/**
	 * 网址照常打开；其它文字（如公告正文）当作HTML显示
	 */
	@Override
	public void loadUrl(String url) {
		// Empty input and valid URLs take the normal path. Anything else, e.g. "<p>hi</p>", is
		// shown as an HTML page in UTF-8 with no base URL.
		if (TextUtils.isEmpty(url) || URLUtil.isValidUrl(url)) {
			super.loadUrl(url);
		} else {
			loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
		}
	}
}
