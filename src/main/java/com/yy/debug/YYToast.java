/*
 * Shows a short-duration toast with the given text.
 */
package com.yy.debug;

import android.content.Context;
import android.widget.Toast;

public class YYToast {

	public static void show(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
