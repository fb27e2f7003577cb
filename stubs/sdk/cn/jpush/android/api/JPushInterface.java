/*
 * Stand-in for the JPush push service client (cn.jpush.android.api.JPushInterface): no push server.
 * The registration id of this install is a random id made once and kept in the app's
 * SharedPreferences; setTags keeps the tags there and answers the callback with code 0 on the
 * main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_stand_in";
	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** Registers this install: makes its registration id if there is none yet. */
	public static void init(Context context) {
		String id = getRegistrationID(context);
		if (debug) {
			Log.d("JPush", "registration id " + id);
		}
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", id).apply();
		}
		return id;
	}

	public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
		final Set<String> kept = new HashSet<String>(tags);
		prefs(context).edit().putStringSet("tags", kept).apply();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, null, kept));
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
