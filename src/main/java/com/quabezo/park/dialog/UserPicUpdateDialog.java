/*
 * Shows a bottom sheet for changing the user's avatar, with three choices: take a photo, pick from
 * the gallery, or cancel. The photo and gallery choices call the matching method on the listener,
 * if one is set, and then close the sheet; cancel only closes it. All picture handling is left to
 * the listener.
 */
package com.quabezo.park.dialog;

import android.view.View;
import android.widget.TextView;

import com.quabezo.park.R;
import com.yy.dialog.YYBaseDialogForBottom;

/**
 * 修改头像选择图片提示框（底部）
 * <br>com.quabezo.park.dialog.UserPicUpdateDialog
 */
public class UserPicUpdateDialog extends YYBaseDialogForBottom implements View.OnClickListener{
	private TextView tvTakePic;
	private TextView tvGallery;
	private TextView tvCancel;
	private UserPicUpdateListener listener;
	
	@Override
	protected int setBackgroundResource() {
		return android.R.color.transparent;
	}
	
	@Override
	protected int setLayoutId() {
		return R.layout.dialog_user_pic_update;
	}

	@Override
	protected void initViews(View view) {
		tvTakePic = (TextView) view.findViewById(R.id.tvTakePic);
		tvGallery = (TextView) view.findViewById(R.id.tvGallery);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvTakePic.setOnClickListener(this);
		tvGallery.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The listener is called before dismiss in both picture cases, and a missing listener just
		// turns those taps into a plain close.
		switch (v.getId()) {
		case R.id.tvTakePic:
			if(listener != null){
				listener.onTakePic();
			}
			UserPicUpdateDialog.this.dismiss();
			break;
		case R.id.tvGallery:
			if(listener != null){
				listener.onGallery();
			}
			UserPicUpdateDialog.this.dismiss();
			break;
		case R.id.tvCancel:
			UserPicUpdateDialog.this.dismiss();
			break;
		}
	}

	/**
	 * The listener is read at click time, so it can be set before or after the dialog is shown.
	 */
	public void setListener(UserPicUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * There is no cancel callback, so the caller is not told when the sheet closes without a
	 * choice.
	 */
	public interface UserPicUpdateListener{
		void onTakePic();
		void onGallery();
	}
}
