/*
 * Template for centred dialogs. builder creates a Dialog with MiddleDialogStyle and wraps the
 * subclass layout in a side-padded FrameLayout, giving it a rounded white background when none is
 * supplied. It then hands the wrapper to initViews before setting it as content. builder must run
 * before show, dismiss, setCanceledOnTouchOutside, forbidBack or getDialog, since they use the
 * dialog it creates; only isShowing checks for null.
 */
package com.yy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.yy.R;
import com.yy.utils.YYScreenUtils;

public abstract class YYBaseDialog {
	protected Context context;
	protected Dialog dialog;

	public void builder(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.MiddleDialogStyle);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		FrameLayout parentLayout = new FrameLayout(context);
		parentLayout.setLayoutParams(layoutParams);

		// 8dp of side padding keeps the card off the screen edges; top and bottom get none.
		int padding = YYScreenUtils.dpToPx(8);
		parentLayout.setPadding(padding, 0, padding, 0);

		int layoutId = setLayoutId();
		// A layout id of 0 skips inflation, leaving an empty wrapper that initViews can fill
		// itself.
		if (layoutId != 0) {
			View childLayout = LayoutInflater.from(context).inflate(layoutId,
					null);

			int backgroundResource = setBackgroundResource();
			if (backgroundResource != 0) {
				childLayout.setBackgroundResource(backgroundResource);
			} else {
				childLayout
						.setBackgroundResource(R.drawable.shape_rectangle_radius_white);
			}

			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			parentLayout.addView(childLayout, p);
		}

		// Runs after inflation so subclasses can find their views inside parentLayout.
		initViews(parentLayout);

		dialog.setContentView(parentLayout);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Asks for a window that spans the full screen width.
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
					// Consumes only the release of Back; returning true stops the dialog's default
					// cancel, and other keys pass on. Passing false leaves any listener already
					// set in place.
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
		return dialog == null ? false : dialog.isShowing();
	}
}
