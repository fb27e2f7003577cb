/*
 * Asks the user to confirm logging out, with a prompt line and an optional detail line. Cancel
 * only closes the dialog; confirm calls the listener if one is set, then closes it. Both show
 * overloads open the dialog first and set the text afterwards.
 */
package com.quabezo.park.dialog;

import android.view.View;
import android.widget.TextView;

import com.quabezo.park.R;
import com.yy.dialog.YYBaseDialog;

/**
 * 注销提示对话框类
 * <br>com.quabezo.park.dialog.LogoutDialog
 */
public class LogoutDialog extends YYBaseDialog implements View.OnClickListener{
	private TextView tvPrompt;
	private TextView tvDetail;
	private TextView tvCancle;
	private TextView tvConfirm;
	private OnLogoutClickListener listener;

	@Override
	protected int setBackgroundResource() {
		return 0;
	}
	
	@Override
	protected int setLayoutId() {
		return R.layout.dialog_logout;
	}

	@Override
	protected void initViews(View view) {
		tvPrompt = (TextView) view.findViewById(R.id.tvPrompt);
		tvDetail = (TextView) view.findViewById(R.id.tvDetail);
		tvCancle = (TextView) view.findViewById(R.id.tvCancle);
		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		tvCancle.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancle:
			dialog.dismiss();
			break;
		case R.id.tvConfirm:
			if(listener != null){
				// The listener runs before the dialog is dismissed, and it is skipped when none
				// has been set.
				listener.onLogout();
			}
			dialog.dismiss();
			break;
		}
	}
	
	public void setListener(OnLogoutClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * tvDetail is left as it was, so detail text made visible by an earlier two-argument call
	 * still shows after this call.
	 */
	public void show(String prompt){
		super.show();
		tvPrompt.setText(prompt);
	}
	
	/**
	 * Only this overload makes the detail line visible, and nothing in this class hides it again.
	 */
	public void show(String prompt, String detail){
		super.show();
		tvPrompt.setText(prompt);
		tvDetail.setText(detail);
		tvDetail.setVisibility(View.VISIBLE);
	}

	public interface OnLogoutClickListener{
		void onLogout();
	}
}
