/*
 * Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils.HttpUtils): a small working replacement.
 * Each send() does real HTTP with java.net.HttpURLConnection on a background thread (GET as given,
 * POST form-encoded UTF-8) and posts to the main looper onStart() first, then exactly one of
 * onSuccess (the body as a String) or onFailure (non-2xx status or I/O error).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final byte[] body = params == null ? null : params.encode().getBytes(StandardCharsets.UTF_8);
		main.post(callBack::onStart);
		Thread worker = new Thread(() -> {
			Runnable answer;
			try {
				String result = request(method, url, body);
				answer = () -> callBack.onSuccess(new ResponseInfo<T>(cast(result)));
			} catch (HttpException e) {
				answer = () -> callBack.onFailure(e, e.getMessage());
			}
			main.post(answer);
		}, "xutils-http");
		worker.setDaemon(true);
		worker.start();
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(String s) {
		return (T) s;
	}

	/** Runs one request and gives the body of a 2xx answer; anything else is an HttpException. */
	private static String request(HttpRequest.HttpMethod method, String url, byte[] body) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				return buf.toString("UTF-8");
			}
		} catch (IOException | RuntimeException e) {
			throw new HttpException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
