/*
 * Shows a payment reminder on a white background. Its one confirm button opens the order list
 * screen and then closes the dialog; the overridden hooks supply the layout and the background.
 */
package com.quabezo.park.dialog;

import android.content.Intent;
import android.view.View;

import com.quabezo.park.R;
import com.quabezo.park.activity.MyOrderListActivity;
import com.yy.dialog.YYBaseDialog;

/**
 * 缴费提示对话框类
 * <br>com.quabezo.park.dialog.BillPromptDialog
 */
public class BillPromptDialog extends YYBaseDialog{

	@Override
	protected int setBackgroundResource() {
		return android.R.color.white;
	}
	
	@Override
	protected int setLayoutId() {
		return R.layout.dialog_bill_prompt;
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order list is started before dismissing, using the context inherited from
				// the base dialog.
				context.startActivity(new Intent(context, MyOrderListActivity.class));
				dismiss();
			}
		});
	}
}
