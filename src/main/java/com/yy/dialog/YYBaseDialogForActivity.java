/*
 * Base activity shown as a dialog. onCreate builds the same side-padded FrameLayout wrapper as
 * YYBaseDialog around the subclass layout, with a rounded white default background, sets it as
 * content and widens the window. Whether touching outside finishes the activity comes from
 * canceledOnTouchOutside. initViews runs last, after setContentView, so subclasses can use
 * findViewById.
 */
package com.yy.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.yy.R;
import com.yy.activity.YYActivity;
import com.yy.utils.YYScreenUtils;

public abstract class YYBaseDialogForActivity extends YYActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A true result lets a tap outside the window finish the activity.
		if (canceledOnTouchOutside())
			setFinishOnTouchOutside(true);
		else
			setFinishOnTouchOutside(false);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		FrameLayout parentLayout = new FrameLayout(this);
		parentLayout.setLayoutParams(layoutParams);

		int padding = YYScreenUtils.dpToPx(8);
		parentLayout.setPadding(padding, 0, padding, 0);

		int layoutId = setLayoutId();
		// With an id of 0 the content is only the empty padded frame.
		if (layoutId != 0) {
			View childLayout = LayoutInflater.from(this).inflate(layoutId, null);

			int backgroundResource = setBackgroundResource();
			if (backgroundResource != 0) {
				childLayout.setBackgroundResource(backgroundResource);
			} else {
				childLayout.setBackgroundResource(R.drawable.shape_rectangle_radius_white);
			}

			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			parentLayout.addView(childLayout, p);
		}

		setContentView(parentLayout);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		initViews();
	}

	protected abstract int setLayoutId();

	protected abstract int setBackgroundResource();

	protected abstract boolean canceledOnTouchOutside();

	protected abstract void initViews();
}
