/*
 * Shows a non-cancelable progress dialog whose content is an inflated layout with an animated
 * image and an optional prompt. It can also update the prompt of a dialog already on screen, and
 * hide the dialog. One instance tracks one dialog in its fields, so hiding must go through the
 * same instance that showed it. Every step catches exceptions and only prints the stack trace.
 */
package com.yy.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.R;

public class YYProgressBarUtils {

	private ProgressDialog mProgressBar;
	private AnimationDrawable animationDrawable;
	private TextView tvProgress;

	/**
	 * 显示进度条
	 *
	 * @param context
	 */
	public void showProgressBar(Context context) {
		try {
			// A new dialog is built only when none is showing; a second call while one is visible
			// changes nothing.
			if (mProgressBar == null || !mProgressBar.isShowing()) {
				mProgressBar = new ProgressDialog(context, R.style.ProgressDialogStyle);
				mProgressBar.setIndeterminate(false);
				mProgressBar.setCancelable(false);
				// show() comes before setContentView so that the inflated layout replaces the
				// content the dialog sets up when it is shown.
				mProgressBar.show();
				View view = View.inflate(context, R.layout.dialog_progress_bar, null);
				mProgressBar.setContentView(view);
				ImageView ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
				// The image's drawable must be an AnimationDrawable; any other type throws, the
				// catch logs it, and the text view is never stored.
				animationDrawable = (AnimationDrawable) ivProgress.getDrawable();
				animationDrawable.start();
				tvProgress = (TextView) view.findViewById(R.id.tvProgress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示进度条
	 *
	 * @param context
	 */
	public void showProgressBar(Context context, String prompt) {
		try {
			if (mProgressBar == null || !mProgressBar.isShowing()) {
				mProgressBar = new ProgressDialog(context, R.style.ProgressDialogStyle);
				mProgressBar.setIndeterminate(false);
				mProgressBar.setCancelable(false);
				mProgressBar.show();
				View view = View.inflate(context, R.layout.dialog_progress_bar, null);
				mProgressBar.setContentView(view);
				ImageView ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
				animationDrawable = (AnimationDrawable) ivProgress.getDrawable();
				animationDrawable.start();
				tvProgress = (TextView) view.findViewById(R.id.tvProgress);
				tvProgress.setText(prompt);
			} else {
				// While a dialog is already showing, only its prompt text changes.
				tvProgress.setText(prompt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 隐藏进度条
	 */
	public void cannelProgressBar() {
		try {
			if (this.mProgressBar != null) {
				// The field is not cleared, so isProgressBarShow turns false and the next show
				// builds a fresh dialog.
				this.animationDrawable.stop();
				this.mProgressBar.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断进度条是否显示
	 */
	public boolean isProgressBarShow() {
		return mProgressBar == null ? false : mProgressBar.isShowing();
	}

}
