/*
 * Stand-in for ShareSDK's Platform: one social platform that takes a share. No social service is
 * reached; share() checks the params and reports to the listener on the main thread: onComplete
 * when there is a title or text and an http(s) url, else onError.
 */
package cn.sharesdk.framework;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	/** What the last share that went out carried (platform, title, text, url), as a friend gets it. */
	public static HashMap<String, Object> lastShare;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		Runnable answer;
		String scheme = params.url == null ? null : Uri.parse(params.url).getScheme();
		if ((TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.text))
				|| !("http".equals(scheme) || "https".equals(scheme))) {
			final Throwable t = new IllegalArgumentException("share to " + name
					+ " needs a title or text and an http(s) url");
			answer = () -> l.onError(this, ACTION_SHARE, t);
		} else {
			final HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("platform", name);
			res.put("title", params.title);
			res.put("text", params.text);
			res.put("url", params.url);
			lastShare = res;
			answer = () -> l.onComplete(this, ACTION_SHARE, res);
		}
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/** What is shared: a title, a text and the url of the page. */
	public static class ShareParams {
		String title;
		String text;
		String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
