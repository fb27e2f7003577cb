/*
 * Loading dialog that inflates the loading_dialog layout under the loadingProgress style and lets
 * callers change its message, given either as a string or as a string resource id.
 */
package com.quabezo.park.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabezo.park.R;

public class IphoneProgersssDialog extends Dialog
{
	private TextView txt;
	private ImageView img;
	private Context context;
	public IphoneProgersssDialog(Context context) {
		super(context, R.style.loadingProgress);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=mInflater.inflate(R.layout.loading_dialog, null);
		txt = (TextView) view.findViewById(R.id.txt);
		setContentView(view);
	}
	
	
	public void setMsg(String msg) {
		txt.setText(msg);
	}
	
	/**
	 * The int overload looks the id up as a string resource rather than showing the number itself.
	 */
	public void setMsg(int msgId) {
		txt.setText(msgId);
	}

}
