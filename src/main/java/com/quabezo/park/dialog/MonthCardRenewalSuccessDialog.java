/*
 * Confirms a finished month card renewal, showing the car number and time on an orange background.
 * The acknowledge button calls the listener if one is set, then closes the dialog. show fills the
 * two text fields after opening it.
 */
package com.quabezo.park.dialog;

import android.view.View;
import android.widget.TextView;

import com.quabezo.park.R;
import com.yy.dialog.YYBaseDialog;

public class MonthCardRenewalSuccessDialog extends YYBaseDialog{
	private TextView tvCarNumber;
	private TextView tvTime;
	private TextView btnKnow;
	private RenewalSuccessKnowListener listener;
	
	@Override
	protected int setBackgroundResource() {
		return R.color.orange;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_month_car_renewal_success;
	}

	@Override
	protected void initViews(View view) {
		this.tvCarNumber = (TextView) view.findViewById(R.id.tvCarNumber);
		this.tvTime = (TextView) view.findViewById(R.id.tvTime);
		this.btnKnow = (TextView) view.findViewById(R.id.btnKnow);
		this.btnKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The listener is called before dismiss and is skipped when none is
					// registered.
					listener.onKnow();
				}
				MonthCardRenewalSuccessDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Both strings are shown exactly as passed; the time is not formatted here.
	 */
	public void show(String carNumber, String time){
		super.show();
		this.tvCarNumber.setText(carNumber);
		this.tvTime.setText(time);
	}
	
	public void setRenewalSuccessKnowListener(RenewalSuccessKnowListener listener) {
		this.listener = listener;
	}
	
	public interface RenewalSuccessKnowListener{
		public void onKnow();
	}
}
