/*
 * Shows a bottom sheet with two pages: a grid of share channels, and a QR code for a URL.
 * showWithPlatform opens on the channel page and builds the QR image in advance. showWith2code
 * opens straight onto the QR page with the back arrow hidden. Tapping a channel passes that
 * channel's ShareSDK platform name to the PlatformSelectorListener and closes the sheet, while the
 * face-to-face entry and the back arrow slide between the two pages. The tab field records which
 * page is showing once a slide ends, and it lets the back key return from the QR page instead of
 * closing the sheet.
 */
package com.quabezo.park.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.quabezo.park.R;
import com.quabezo.park.utils.Utils;
import com.yy.activity.YYApplication;
import com.yy.dialog.YYBaseDialogForBottom;

/**
 * 
 * Title:ShareDialog<br>
 * Description:分享渠道提示对话框（底部）<br>
 */
public class ShareDialog extends YYBaseDialogForBottom implements View.OnClickListener{
	private TextView tvPlatformTitle;
	private TextView tv2CodeTitle;
	private TextView tvShareWeChat;
	private TextView tvShareWeChatMoments;
	private TextView tvShareQQ;
	private TextView tvShareQZone;
	private TextView tvShareAliPay;
	private TextView tvShareSinaWeibo;
	private TextView tvShareTencentWeibo;
	private TextView tvShare2Code;
	private TextView tvCancel;
	private LinearLayout layoutPlatform;
	private LinearLayout layout2Code;
	private ImageView ivBack;
	private ImageView iv2Code;
	
	/**
	 * tab is 0 for the channel page and 1 once the slide to the QR page has finished. It is
	 * written only in the animation end callbacks, so it stays unchanged during a slide and in
	 * showWith2code.
	 */
	private int tab;
	private PlatformSelectorListener listener;
	
	public void setPlatformSelectorListener(PlatformSelectorListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 显示分享渠道页面，二维码页面预先生成
	 * @param dialogTitle
	 * @param url
	 * @param displayFaceToFace
	 */
	public void showWithPlatform(String dialogTitle, String url, boolean displayFaceToFace){
		super.show();
		
		// INVISIBLE rather than GONE keeps the QR page's space in the layout, so show2codeLayout
		// can slide it in later.
		layout2Code.setVisibility(View.INVISIBLE);
		// If createQRImage returns null, the image view keeps whatever it showed before, such as a
		// code from an earlier show.
		Bitmap bitmap = Utils.createQRImage(url);
		if(bitmap != null){
			iv2Code.setImageBitmap(bitmap);
		}
		// A null or empty title leaves both titles at their layout text or at text from an earlier
		// call.
		if(!TextUtils.isEmpty(dialogTitle)){
			tvPlatformTitle.setText(dialogTitle);
			tv2CodeTitle.setText(dialogTitle);
		}
		// When this entry is GONE, the sheet offers no way to reach the QR page.
		if(displayFaceToFace){
			tvShare2Code.setVisibility(View.VISIBLE);
		}else{
			tvShare2Code.setVisibility(View.GONE);
		}
	}
	
	public void showWith2code(String dialogTitle, String url){
		super.show();
		// layout2Code's visibility is not changed here, so it shows however the layout or a
		// previous call left it.
		layoutPlatform.setVisibility(View.INVISIBLE);
		// tab is not set to 1 here, so with a fresh dialog (tab 0) the back key is not consumed,
		// and the dialog's own back handling closes the sheet.
		ivBack.setVisibility(View.INVISIBLE);
		Bitmap bitmap = Utils.createQRImage(url);
		if(bitmap != null){
			iv2Code.setImageBitmap(bitmap);
		}
		if(!TextUtils.isEmpty(dialogTitle)){
			tv2CodeTitle.setText(dialogTitle);
		}
	}

	@Override
	protected int setLayoutId() {
		return R.layout.dialog_share;
	}

	@Override
	protected void initViews(View view) {
		tvPlatformTitle = (TextView) view.findViewById(R.id.tvPlatformTitle);
		tv2CodeTitle = (TextView) view.findViewById(R.id.tv2CodeTitle);
		tvShareWeChat = (TextView) view.findViewById(R.id.tvShareWeChat);
		tvShareWeChatMoments = (TextView) view.findViewById(R.id.tvShareWeChatMoments);
		tvShareQQ = (TextView) view.findViewById(R.id.tvShareQQ);
		tvShareQZone = (TextView) view.findViewById(R.id.tvShareQZone);
		tvShareAliPay = (TextView) view.findViewById(R.id.tvShareAliPay);
		tvShareSinaWeibo = (TextView) view.findViewById(R.id.tvShareSinaWeibo);
		tvShareTencentWeibo = (TextView) view.findViewById(R.id.tvShareTencentWeibo);
		tvShare2Code = (TextView) view.findViewById(R.id.tvShare2Code);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		layoutPlatform = (LinearLayout) view.findViewById(R.id.layoutPlatform);
		layout2Code = (LinearLayout) view.findViewById(R.id.layout2Code);
		ivBack = (ImageView) view.findViewById(R.id.ivBack);
		iv2Code = (ImageView) view.findViewById(R.id.iv2Code);
		// initListeners uses the fields assigned above, so it has to run after the findViewById
		// calls.
		initListeners();
		
		//返回键监听事件：二维码页面时返回分享渠道页面
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // The listener consumes the key-up only, and only while the QR page is settled
                // (tab 1). The key-down is always passed through, and so is the key-up on the
                // channel page, so the dialog's own back handling applies there.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
                	if(tab == 1){
                		showPlatformLayout();
                		consumed = true;
                	}
                }
                return consumed;
            }
        });
	}
	
	@Override
	protected int setBackgroundResource() {
		return 0;
	}

	/**
	 * 初始化事件监听
	 */
	private void initListeners() {
		tvShareWeChat.setOnClickListener(this);
		tvShareWeChatMoments.setOnClickListener(this);
		tvShareQQ.setOnClickListener(this);
		tvShareQZone.setOnClickListener(this);
		tvShareAliPay.setOnClickListener(this);
		tvShareSinaWeibo.setOnClickListener(this);
		tvShareTencentWeibo.setOnClickListener(this);
		tvShare2Code.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each channel case passes a ShareSDK NAME constant, so the listener gets a platform name
		// string, not a view id.
		switch (v.getId()) {
		case R.id.tvShareWeChat:
			//微信好友
			if(listener != null){
				listener.onSelector(Wechat.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareWeChatMoments:
			//微信朋友圈
			if(listener != null){
				listener.onSelector(WechatMoments.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareQQ:
			//QQ好友
			if(listener != null){
				listener.onSelector(QQ.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareQZone:
			//QQ空间
			if(listener != null){
				listener.onSelector(QZone.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareAliPay:
			//支付宝
			if(listener != null){
				listener.onSelector(Alipay.NAME);
			}
			dismiss();
			break;
		case R.id.tvShareSinaWeibo:
			//新浪微博
			if(listener != null){
			}
			dismiss();
			break;
		case R.id.tvShareTencentWeibo:
			//腾讯微博
			if(listener != null){
			}
			dismiss();
			break;
		// This case does not dismiss; it slides to the QR page inside the same sheet.
		case R.id.tvShare2Code:
			//二维码展示
			show2codeLayout();
			break;
		case R.id.tvCancel:
			//取消
			dismiss();
			break;
		case R.id.ivBack:
			//返回
			showPlatformLayout();
			break;
		}
	}
	
	/**
	 * Slides the channel page out to the left and the QR page in from the right. Visibility and
	 * tab change only when the incoming animation ends, so a back key pressed mid-slide still sees
	 * the old tab value.
	 */
	private void show2codeLayout(){
		Animation animationIn = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_in_from_right);
		Animation animationOut = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_out_to_left);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				tab = 1;
				layoutPlatform.setVisibility(View.INVISIBLE);
				layout2Code.setVisibility(View.VISIBLE);
			}
		});
		// Both animations start together, but only the incoming one has a listener, so its end
		// callback alone settles the final state.
		layoutPlatform.startAnimation(animationOut);
		layout2Code.startAnimation(animationIn);
	}
	
	/**
	 * Does the reverse of show2codeLayout: the QR page slides out to the right, the channel page
	 * slides in from the left, and tab returns to 0 when the slide ends.
	 */
	private void showPlatformLayout(){
		Animation animationIn = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_in_from_left);
		Animation animationOut = AnimationUtils.loadAnimation(YYApplication.getInstance(), R.anim.page_out_to_right);
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				tab = 0;
				layout2Code.setVisibility(View.INVISIBLE);
				layoutPlatform.setVisibility(View.VISIBLE);
			}
		});
		layout2Code.startAnimation(animationOut);
		layoutPlatform.startAnimation(animationIn);
	}

	/**
	 * Receives the ShareSDK platform name of the chosen channel, for example Wechat.NAME for the
	 * WeChat friends entry.
	 */
	public interface PlatformSelectorListener{
		void onSelector(String platform);
	}
}
