/*
 * Counts down on a button, disabling it and showing the remaining whole seconds on each tick. When
 * finished it restores the text and enables the button again.
 */
package com.quabezo.park.view;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中显示剩余秒数且不可点，结束后恢复原文字
 */
public class TimeCountUtil extends CountDownTimer {
	private final Button button;
	private final CharSequence text;

	public TimeCountUtil(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// The original label is read once at construction, so a text change made later is lost on
		// finish.
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Rounds up to whole seconds: 59001 ms gives (59001 + 999) / 1000 = 60, and 1 ms gives 1.
		button.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	/** 恢复按钮，调用方也会在 cancel() 前直接调用 */
	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
