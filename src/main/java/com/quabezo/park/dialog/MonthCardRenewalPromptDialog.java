/*
 * Shows a month card renewal notice in one of three modes. The three-argument show with
 * enableRenewal true hides the notice link and offers a give-up button and an enter-renewal
 * button, which calls the RenewalListener. With enableRenewal false it hides the give-up button,
 * and the main button only closes the dialog. The two-argument show is an info-only mode that
 * hides both the notice and the give-up button. Click handlers are attached again on every show,
 * but views hidden by an earlier show are never made visible again.
 */
package com.quabezo.park.dialog;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.quabezo.park.R;
import com.quabezo.park.activity.WebViewActivity;
import com.quabezo.park.utils.Utils;
import com.yy.dialog.YYBaseDialog;

/**
 * 月卡续费提示对话框类
 * <br>com.quabezo.park.dialog.MonthCardRenewalPromptDialog
 */
public class MonthCardRenewalPromptDialog extends YYBaseDialog{
	private TextView tvPromptTitle;
	private TextView tvPromptDetails;
	private TextView tvNotice;
	private TextView btnGiveUp;
	private TextView btnKnow;
	private RenewalListener listener;
	private boolean enableRenewal;
	
	@Override
	protected int setBackgroundResource() {
		return android.R.color.transparent;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_month_car_renewal_prompt;
	}

	@Override
	protected void initViews(View view) {
		this.tvPromptTitle = (TextView) view.findViewById(R.id.tvPromptTitle);
		this.tvPromptDetails = (TextView) view.findViewById(R.id.tvPromptDetails);
		this.tvNotice = (TextView) view.findViewById(R.id.tvNotice);
		this.btnGiveUp = (TextView) view.findViewById(R.id.btnGiveUp);
		this.btnKnow = (TextView) view.findViewById(R.id.btnKnow);
		// setFlags replaces all paint flags with the underline flag alone, so the notice text
		// looks like a link.
		tvNotice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvNotice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context.getApplicationContext(), WebViewActivity.class);
				intent.putExtra("TITLE", "月卡办理须知");
				intent.putExtra("URL", Utils.getHost() + "cardTips.html");
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
			}
		});
	}
	
	public void show(boolean enableRenewal, String title, String details){
		super.show();
		this.enableRenewal = enableRenewal;
		this.tvPromptTitle.setText(title);
		this.tvPromptDetails.setText(details);
		// In renewal mode, the main button's text changes to the renewal label, and tapping it
		// calls onRenewal before dismissing. Without a listener it only dismisses.
		if(enableRenewal){
			this.tvNotice.setVisibility(View.GONE);
			this.btnGiveUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MonthCardRenewalPromptDialog.this.dismiss();
				}
			});
			this.btnKnow.setText("进入续费");
			this.btnKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onRenewal();
					}
					MonthCardRenewalPromptDialog.this.dismiss();
				}
			});
		}else{
			// When the card can't be renewed, the notice link stays available, and the main button
			// keeps its layout text and only closes the dialog.
			this.btnGiveUp.setVisibility(View.GONE);
			this.btnKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MonthCardRenewalPromptDialog.this.dismiss();
				}
			});
		}
	}
	
	/**
	 * This overload leaves enableRenewal unchanged and shows a single button that closes the
	 * dialog.
	 */
	public void show(String title, String details){
		super.show();
		this.tvPromptTitle.setText(title);
		this.tvPromptDetails.setText(details);
		this.btnGiveUp.setVisibility(View.GONE);
		this.tvNotice.setVisibility(View.GONE);
		this.btnKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MonthCardRenewalPromptDialog.this.dismiss();
			}
		});
	}
	
	public void setRenewalListener(RenewalListener listener) {
		this.listener = listener;
	}

	public interface RenewalListener{
		public void onRenewal();
	}
}
