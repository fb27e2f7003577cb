/*
 * A character span that switches underline off in the paint used to draw its range.
 */
package com.yy.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 类名称：YYNoUnderlineSpan.java
 * 功能简述: 去掉同一范围内其它span（如ClickableSpan）加的下划线
 */
public class YYNoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
