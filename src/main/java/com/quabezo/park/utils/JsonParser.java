/*
 * Joins one chunk of speech-to-text result JSON into plain text.
 */
package com.quabezo.park.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果的解析
 */
public class JsonParser {

	/**
	 * 拼接一段听写结果（{"sn":n,"ws":[{"cw":[{"w":"词"}]}]}）中每个词的首选结果
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Takes only the first candidate of each word, in the order of ws.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			// On malformed JSON the words appended before the error are still returned, and with
			// none the result is an empty string.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
