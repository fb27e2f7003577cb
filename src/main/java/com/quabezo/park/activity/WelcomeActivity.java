/*
 * Shows a launch screen, then routes the user to the guide page, straight to the main screen, or
 * to the main screen after a timed advert. initDatas chooses the path: a first launch or a newer
 * version code opens GuidePageActivity, no network goes straight to goToMain, and otherwise
 * getAdvert requests an advert. A usable image URL leads to showAdvert; a failed request, bad
 * JSON, empty URL or failed image load goes to goToMain with empty extras. Once the image loads,
 * runnable ticks COUNT times, space ms apart, and then leaves. handler, runnable, ticks and the
 * advert fields are shared by the callbacks, and every exit path passes through goToMain.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quabezo.park.R;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.view.CountdownViewForDeparture;
import com.yy.utils.YYAppUtils;
import com.yy.utils.YYBitmapDownloadUtils;
import com.yy.utils.YYNetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity  {
    private String advertWebUrl,advertTitle;
	// 启动图
	private ImageView ivWelcome,ivAdvert;
	private TextView tvJump;
	private CountdownViewForDeparture countdownView;
	/**
	 * The countdown is COUNT ticks of space ms each, so 40 × 50 = 2000 ms after the first tick is
	 * posted.
	 */
	private final int COUNT=40;
	/**
	 * Counts runs of runnable and is never reset, so the countdown runs once per activity
	 * instance.
	 */
	private int ticks;
	private final int space=50;
    @Override
    protected int setLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews() {
    	ivWelcome = (ImageView) findViewById(R.id.ivWelcome);
    	ivAdvert = (ImageView) findViewById(R.id.ivAdvert);
		countdownView=(CountdownViewForDeparture)findViewById(R.id.countdownView);
		tvJump = (TextView)findViewById(R.id.tvJump);
    }

    @Override
    protected void initDatas() {
    	// The inherited title bar and divider are hidden so the launch image fills the screen.
    	layoutTitle.setVisibility(View.GONE);
		tvDivider.setVisibility(View.GONE);
        Intent intent = null;
        boolean isFirstUse = sp.getData("IS_FIRST_USE", true);
        int versionCode = YYAppUtils.getVersionCode();

        // 如果是第一次启动或者是版本更新后第一次启动，则跳转到引导页
        if (isFirstUse || sp.getData("VERSION_CODE", 0) < versionCode) {
            intent = new Intent();
            intent.setClass(this, GuidePageActivity.class);
            sp.setData("IS_FIRST_USE", false);
            sp.setData("VERSION_CODE", versionCode);
            sp.saveData();
            startActivity(intent);
            finish();
        } else if (YYNetUtils.getNetworkState() != -1) {
			getAdvert();
		} else {
			goToMain("","");
		}
    }

    @Override
    protected void initListeners() {
		 tvJump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling the pending tick keeps the countdown from calling goToMain a second
				// time after this tap.
				handler.removeCallbacks(runnable);
				goToMain("","");
			}
		});
		ivAdvert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handler.removeCallbacks(runnable);
				// These fields stay null until onSuccess fills them, so a tap before the response
				// passes null extras.
				goToMain(advertWebUrl,advertTitle);
			}
		});
		ivWelcome.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true consumes every touch on the launch image, so it does not reach
				// the views beneath it.
				return true;
			}
		});
    }
	Handler handler=new Handler();
	/**
	 * Each run hides the launch image, advances ticks, updates the ring and reposts itself until
	 * ticks reaches COUNT, then leaves without an advert link.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ivWelcome.setVisibility(View.GONE);
			ticks++;
			// The ratio rises from 1/40 to 40/40, so at ticks = 20 it is 0.5.
			countdownView.updateRatio((float) (ticks*1.0/COUNT));
			if(ticks>=COUNT){
				handler.removeCallbacks(runnable);
				goToMain("","");
			}else{
				handler.postDelayed(this, space);
			}
		}
	};
	
	/**
	 * Empty url and title tell MainActivity that there is no advert to open.
	 */
	private void goToMain(String url,String title){
		// An answer that comes after the user has left opens nothing.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, MainActivity.class);
		intent.putExtra("ADVERT_WEB_URL",url);
		intent.putExtra("ADVERT_TITLE",title);
		startActivity(intent);
		WelcomeActivity.this.finish();
	}
	
	private void showAdvert(String imgUrl){
		YYBitmapDownloadUtils.getInstance().display(ivAdvert, imgUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				goToMain("","");
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// The countdown starts only once the image has loaded, unless the user has already
				// left. A failed load leaves at once.
				if (!isFinishing()) {
					// The first tick comes 1000 ms after the load, and only that tick hides
					// ivWelcome, so the launch image stays up until then.
					handler.postDelayed(runnable, 1000);
				}
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}
	
	private void getAdvert(){
		HttpClient client = new HttpClient(this);
		// The stored city is sent, or an empty string if none was saved.
		NetworkFunction.getAdvert(client, 1,sp.getData("CITY", ""),new RequestCallBack<String>(){
			@Override
			public void onLoading(long arg0, long arg1, boolean arg2) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jo = new JSONObject(arg0.result);
					// The flag is compared as the string "true", and any other value leaves
					// without an advert.
					if(jo.getString("success").equals("true")){
						// Only the first entry is used, and an empty array throws a JSONException
						// that the catch below turns into goToMain.
						JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
						// The dotted key is looked up literally, and optString gives "" when it is
						// absent, which leads to goToMain.
						String imgUrl = joPark.optString("img_attachment.attachmentPath");
						advertWebUrl = joPark.optString("url");
						advertTitle= joPark.optString("title");
						if(TextUtils.isEmpty(imgUrl)){
							goToMain("","");
						}else{
							showAdvert(imgUrl);
						}
					}else{
						goToMain("","");
					}
				} catch (JSONException e) {
					goToMain("","");
				}
			}

			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network or HTTP failure leaves without an advert.
				goToMain("","");
			}
		});
	}
    
    @Override
    public void onBackPressed() {
    	// Stops the countdown so it cannot open the main screen after the user has backed out.
    	handler.removeCallbacks(runnable);
    	super.onBackPressed();
    }
}
