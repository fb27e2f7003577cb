/*
 * Sends one file as a multipart/form-data POST and returns the response body as text. The request
 * is a single part made of a header, the raw file bytes and a closing boundary.
 */
package com.quabezo.park.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

/**
 * 以 multipart/form-data 上传文件（阻塞，须在后台线程调用）
 */
public class UploadImage {
	/**
	 * The boundary is built once, when the class loads, from the current time, and every upload
	 * uses it.
	 */
	private static final String BOUNDARY = "----ParkUpload" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	/**
	 * 上传文件，文件字段名为 "file"
	 * @param url 上传地址，查询串中不合法的字符（如 _json 里的引号、括号、中文）会被转义
	 * @param params 不发送（调用方传 null）
	 * @return 服务器返回的内容，失败时为 null
	 */
	public String post(String url, Map<String, String> params, File file) {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			// The multi-argument URI constructor quotes every character that is not allowed, and
			// it also quotes "%". A url that is already percent-encoded would therefore be encoded
			// twice, so pass it raw.
			u = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toURL();
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append(LINE_END);
			// The part's filename is the file's own name, sent as is inside quotes.
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			out.write(sb.toString().getBytes("UTF-8"));
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			// The closing boundary ends with "--" and starts on a new line after the file bytes.
			out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// Any status other than 200 gives null without the body being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever the response declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is dropped in finally, on success, on a non-200 status and on an
			// exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
