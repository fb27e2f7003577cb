/*
 * Dialog-style screen that shows a coupon picture and a close icon. It ignores touches outside its
 * bounds and draws on a transparent background.
 */
package com.quabezo.park.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabezo.park.R;
import com.yy.dialog.YYBaseDialogForActivity;
import com.yy.utils.YYBitmapDownloadUtils;
import com.yy.utils.YYScreenUtils;

public class GetCouponsActivity extends YYBaseDialogForActivity {
	
	private ImageView ivGetCouponsPic;
	private ImageView ivGetCouponsClose;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_get_coupons;
	}

	@Override
	protected boolean canceledOnTouchOutside() {
		return false;
	}

	@Override
	protected int setBackgroundResource() {
		return R.color.transparent;
	}

	@Override
	protected void initViews() {

		ivGetCouponsPic = (ImageView) findViewById(R.id.ivGetCouponsPic);
		ivGetCouponsClose = (ImageView) findViewById(R.id.ivGetCouponsClose);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivGetCouponsPic.getLayoutParams();
		// The image is the screen width minus 48dp, with height at 0.84 of width; for example, a
		// 1080 px screen at 3x density gives 1080-144=936 px wide and (int)(936*0.84)=786 px high.
		int width = YYScreenUtils.getScreenWidth() - YYScreenUtils.dpToPx(48);
		lp.width = width;
		lp.height = (int) (width * 0.84);

		String picUrl = getIntent().getStringExtra("picUrl");
		// Without a "picUrl" extra the image keeps what the layout sets; otherwise the default
		// coupon icon is passed as both drawable arguments to display.
		if (!TextUtils.isEmpty(picUrl)) {
			YYBitmapDownloadUtils.getInstance().display(ivGetCouponsPic,
					picUrl, getResources().getDrawable(R.mipmap.icon_get_coupons_default),
					getResources().getDrawable(R.mipmap.icon_get_coupons_default));
		}

		ivGetCouponsClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
