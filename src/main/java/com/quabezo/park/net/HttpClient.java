/*
 * Builds signed requests to the API host, sends them through xUtils HttpUtils, and owns a progress
 * dialog that callers can show and cancel around a request. sendRequest reads opt, hdr and _json
 * from the map and joins them with a fixed version and a client string. It hashes that text plus a
 * key from Utils with MD5, then sends either a GET with everything in the query or a POST with
 * form fields. Results come back only through the supplied callback. The dialog methods share
 * mProgressBar and do not depend on sending.
 */
package com.quabezo.park.net;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.quabezo.park.utils.Utils;
import com.quabezo.park.view.IphoneProgersssDialog;
import com.yy.utils.YYAppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.codec.digest.DigestUtils;

public class HttpClient {
	public IphoneProgersssDialog mProgressBar;
	private final Context contextClient;

	public HttpClient(Context context) {
		contextClient = context;
	}

	/**
	 * The map must hold opt, hdr and _json, or toString throws NullPointerException; an empty
	 * _json leaves that parameter out of the signed text. A method of 0 selects GET and any other
	 * value POST.
	 */
	public void sendRequest(int method, HashMap<String, Object> map,
			RequestCallBack<String> apiCallback) {
		String opt = map.get("opt").toString();
		String hdr = map.get("hdr").toString();
		String jsonString = map.get("_json").toString();
		String client = "android"+ YYAppUtils.getVersionName();
		StringBuffer pd = null;

		// Both branches keep the order opt, hdr, v, client, _json because the signature is
		// computed over this exact text; reordering it changes the hash.
		if (jsonString.equals(""))
			pd = new StringBuffer().append("opt").append("=").append(opt)
					.append("&").append("hdr").append("=").append(hdr)
					.append("&").append("v").append("=").append("1.2")
					.append("&").append("client").append("=").append(client);

		else {
			pd = new StringBuffer().append("opt").append("=").append(opt)
					.append("&").append("hdr").append("=").append(hdr)
					.append("&").append("v").append("=").append("1.2")
					.append("&").append("client").append("=").append(client)
					.append("&").append("_json").append("=").append(jsonString);
		}
		// 参数串加上密钥后取MD5作为签名
		String sign = DigestUtils.md5Hex(getContentBytes(pd.toString()
				+ Utils.getMD5Key(), "utf-8"));
		LogUtils.e(Utils.getHostApi() + "agent=0&" + pd.toString() + "&sign="
				+ sign);

		HttpUtils http = new HttpUtils();

		String URL = "";
		if (method == 0) {
			try {
				String json = "";
				if (!jsonString.equals("")) {
					json = "&_json=" + URLEncoder.encode(jsonString, "utf-8");
				}
				// The signature covers the unencoded _json while the URL carries it
				// percent-encoded, and agent and time are appended but not signed; time makes each
				// URL differ per call.
				URL = Utils.getHostApi() + "agent=0&" + "opt" + "=" + opt
						+ "&" + "hdr" + "=" + hdr + "&" + "v" + "=" + "1.2"
						+ "&" + "client" + "=" + client + json + "&" + "sign"
						+ "=" + sign + "&" + "time" + "=" + System.currentTimeMillis();
			

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			http.send(HttpRequest.HttpMethod.GET, URL, apiCallback);

		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("agent", "0");
			params.addBodyParameter("opt", opt);
			params.addBodyParameter("hdr", hdr);
			params.addBodyParameter("v", "1.2");
			params.addBodyParameter("client", client);
			// Unlike GET, the POST body always carries _json, even when it is empty.
			params.addBodyParameter("_json", jsonString);
			params.addBodyParameter("sign", sign);

			http.send(HttpRequest.HttpMethod.POST, Utils.getHostApi(), params, apiCallback);

			Log.e("demo", "URL=" + pd.toString());

		}

	
	}

	/**
	 * 获得用于签名的字节数组
	 * 
	 * @param content
	 *            原字符串
	 * @param charset
	 *            编码类型
	 * @return 按编码转换后的字节数组
	 */
	public byte[] getContentBytes(String content, String charset) {
		// A null or empty charset falls back to the platform default encoding; an unknown charset
		// is rethrown as an unchecked RuntimeException.
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}

		try {
			return content.getBytes(charset);

		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
		}

	}
	/**
	* Description: 展示加载条 
	*/
	public void showProgressBar() {
		// Each call builds a new dialog and replaces the field, so cancelling and the showing
		// check only reach the latest one.
		mProgressBar = new IphoneProgersssDialog(contextClient);
		try {
			mProgressBar.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	* Description: 取消加载条 
	*/
	public void cannelProgressBar() {
		if (isProgressBarShow()) {
			try {
				mProgressBar.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	


	/**
	* Description: 是否正在加载条 
	*/
	public boolean isProgressBarShow(){
		// Reports false until showProgressBar has run at least once.
		if(mProgressBar == null) return false;
		return mProgressBar.isShowing();
	}
}
