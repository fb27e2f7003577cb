/*
 * Stand-in for the ShareSDK social-share service entry point (cn.sharesdk.framework.ShareSDK):
 * initSDK(Context) once, then getPlatform(name) gives a Platform that takes a share.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static boolean inited;

	public static void initSDK(Context context) {
		inited = context != null;
	}

	/** The platform of that name (e.g. Wechat.NAME); null before initSDK or for a null name. */
	public static Platform getPlatform(String name) {
		if (!inited || name == null) {
			return null;
		}
		return new Platform(name);
	}
}
