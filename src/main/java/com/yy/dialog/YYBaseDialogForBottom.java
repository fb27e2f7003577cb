/*
 * Template for dialogs pinned to the bottom of the screen. builder creates a Dialog with
 * BottomDialogStyle and wraps the subclass layout in an unpadded FrameLayout with a
 * square-cornered white default background. It lets initViews set up the wrapper, then sets it as
 * content with bottom gravity and full width. Apart from padding, background and gravity it
 * mirrors YYBaseDialog, and builder must likewise run before every other method except isShowing.
 */
package com.yy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.yy.R;

public abstract class YYBaseDialogForBottom {
	protected Context context;
	protected Dialog dialog;

	public void builder(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.BottomDialogStyle);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		FrameLayout parentLayout = new FrameLayout(context);
		parentLayout.setLayoutParams(layoutParams);

		// An id of 0 means nothing is inflated; initViews then gets the empty frame.
		int layoutId = setLayoutId();
		if (layoutId != 0) {
			View childLayout = LayoutInflater.from(context).inflate(layoutId, null);

			int backgroundResource = setBackgroundResource();
			if (backgroundResource != 0) {
				childLayout.setBackgroundResource(backgroundResource);
			} else {
				// Fallback used when setBackgroundResource returns 0.
				childLayout.setBackgroundResource(R.drawable.shape_rectangle_white);
			}

			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			parentLayout.addView(childLayout, p);
		}

		initViews(parentLayout);

		dialog.setContentView(parentLayout);

		Window window = dialog.getWindow();
		// Anchors the window to the bottom edge of the screen.
		window.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	}

	protected abstract int setLayoutId();

	protected abstract int setBackgroundResource();

	protected abstract void initViews(View parentLayout);

	public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
	}

	public void forbidBack(boolean forbid) {
		if (forbid)
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Swallows only the release of Back so that Back cannot dismiss the dialog;
					// other keys keep their normal handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						return true;
					} else {
						return false;
					}
				}
			});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}

	public boolean isShowing() {
		// Returns false when builder has not yet run.
		return dialog == null ? false : dialog.isShowing();
	}
}
