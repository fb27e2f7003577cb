/*
 * TextView helpers. They build colored HTML fragments and turn them into styled text, place a
 * single compound drawable by resource id, and move an EditText's cursor to the end.
 */
package com.yy.utils;

import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 类名称：YYTextViewUtils.java
 * 功能简述: TextView相关工具类
 */
public class YYTextViewUtils {

	/**
	 * 给文字加颜色的html片段，如 &lt;font color='#333333'&gt;text&lt;/font&gt;，可用+拼接后交给strToSpanned
	 */
	public static String strAddColor(String text, String color) {
		// For example, text "5" with color "#ff0000" gives <font color='#ff0000'>5</font>.
		return "<font color='" + color + "'>" + text + "</font>";
	}

	public static Spanned strToSpanned(String html) {
		return Html.fromHtml(html);
	}

	public static void setDrawableRight(TextView tv, int resId) {
		// In this resource-id overload, 0 means no drawable on that side, so each setter also
		// clears the other three sides.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public static void setDrawableTop(TextView tv, int resId) {
		tv.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}

	public static void setDrawableNull(TextView tv) {
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * 光标移到文字末尾
	 */
	public static void cursorAtEditTextEnd(EditText et) {
		// Selecting at index length places the cursor after the last character; an empty field
		// gives index 0.
		et.setSelection(et.getText().length());
	}
}
