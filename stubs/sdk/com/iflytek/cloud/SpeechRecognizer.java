/*
 * Stand-in for iFlytek's SpeechRecognizer (dictation), standing in for both the microphone and the
 * recognition service: startListening shows a dialog where a person types what they would say.
 * Typing drives onVolumeChanged (volume from the length of the text); "说完了" ends the speech and
 * gives onResult(dictation JSON of the text, isLast=true), or onError when nothing was typed;
 * "取消" ends the session with no callback. With parameter asr_ptt=0 punctuation is dropped. The
 * parameters are the engine's, shared by every recognizer (so also by RecognizerDialog's).
 */
package com.iflytek.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	/** One Chinese character, or one run of other characters, each with the spaces after it. */
	private static final Pattern WORD = Pattern.compile("\\p{IsHan}\\s*|[^\\p{IsHan}\\s]+\\s*|\\s+");

	private final Context context;
	private static final HashMap<String, String> params = new HashMap<String, String>();
	private AlertDialog dialog;

	private SpeechRecognizer(Context context) {
		this.context = context;
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ErrorCode.SUCCESS));
		}
		return new SpeechRecognizer(context);
	}

	/** Key "params" with a null value clears every parameter. */
	public void setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
	}

	public int startListening(final RecognizerListener listener) {
		cancel();
		final EditText input = new EditText(context);
		input.setHint("在这里输入要说的话");
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				listener.onVolumeChanged(Math.min(30, s.length()), s.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		dialog = new AlertDialog.Builder(context).setTitle("请说话").setView(input)
				.setPositiveButton("说完了", (d, which) -> endOfSpeech(listener, input.getText().toString()))
				.setNegativeButton("取消", null).create();
		dialog.show();
		new Handler(Looper.getMainLooper()).post(listener::onBeginOfSpeech);
		return ErrorCode.SUCCESS;
	}

	private void endOfSpeech(RecognizerListener listener, String text) {
		listener.onEndOfSpeech();
		if ("0".equals(params.get("asr_ptt"))) {
			text = text.replaceAll("\\p{P}", "");
		}
		text = text.trim();
		if (text.isEmpty()) {
			listener.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "您好像没有说话哦"));
		} else {
			listener.onResult(new RecognizerResult(toJson(text)), true);
		}
	}

	/** The dictation JSON of the text: each word in its own ws entry, joined they give the text. */
	private static String toJson(String text) {
		try {
			JSONArray ws = new JSONArray();
			Matcher m = WORD.matcher(text);
			while (m.find()) {
				JSONObject w = new JSONObject().put("w", m.group());
				ws.put(new JSONObject().put("cw", new JSONArray().put(w)));
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void cancel() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public void destroy() {
		cancel();
	}
}
