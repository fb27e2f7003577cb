/*
 * Makes RadioButtons anywhere under this layout act as one single-choice group. After inflation it
 * walks the child tree once, collects each RadioButton and gives it one shared internal listener.
 * When a button becomes checked, that listener unchecks the rest and then reports the checked
 * button's id to the group's own listener. Buttons added after inflation are not collected.
 */
package com.yy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：YYRectangleRadioGroup.java
 * 功能简述: 单选组，RadioButton可以嵌套在任意层的子布局里（多行排列），选中一个时其余取消
 */
public class YYRectangleRadioGroup extends LinearLayout {

	private final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private OnCheckedChangeListener onCheckedChangeListener;
	/** 取消其它按钮时不再处理它们的回调 */
	private boolean changing = false;

	public YYRectangleRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs only after the XML children exist. A group created in code without inflation
		// never collects any buttons.
		findRadioButtons(this);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	private void findRadioButtons(ViewGroup parent) {
		// Depth-first walk, so a RadioButton nested inside several layouts is still found.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton rb = (RadioButton) child;
				radioButtons.add(rb);
				// This replaces any checked-change listener the button already had.
				rb.setOnCheckedChangeListener(checkedListener);
			} else if (child instanceof ViewGroup) {
				findRadioButtons((ViewGroup) child);
			}
		}
	}

	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uncheck events are ignored. The changing flag also ignores events raised by the loop
			// below while it runs.
			if (changing || !isChecked) {
				return;
			}
			changing = true;
			for (RadioButton rb : radioButtons) {
				if (rb != buttonView) {
					rb.setChecked(false);
				}
			}
			changing = false;
			if (onCheckedChangeListener != null) {
				// The reported id is the button's view id, which is View.NO_ID (-1) for a button
				// that has none.
				onCheckedChangeListener.onCheckedChanged(YYRectangleRadioGroup.this, buttonView.getId());
			}
		}
	};

	public interface OnCheckedChangeListener {
		void onCheckedChanged(YYRectangleRadioGroup group, int checkedId);
	}
}
