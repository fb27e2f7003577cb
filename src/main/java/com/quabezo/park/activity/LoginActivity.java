/*
 * Signs a user in either with a username and password or with a phone number and a texted
 * verification code, and links to password recovery and registration. onClick routes each tap to
 * one of three request methods. Each method checks its input fields, sends a request through
 * NetworkFunction with the shared HttpClient, and shows a progress bar while it runs. A successful
 * login copies the first user record of the response into ParkPreferences, saves it, posts a
 * LoginEvent and closes the screen. The activity stays registered on the default EventBus from
 * initDatas until onDestroy, so a RegisterEvent also closes it.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.events.LoginEvent;
import com.quabezo.park.events.RegisterEvent;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.preferences.ParkPreferences;
import com.quabezo.park.view.TimeCountUtil;
import com.yy.debug.YYToast;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYSystemUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etUserName;
	private EditText etUserPwd;
	private Button btnLogin;
	private TextView tvForgetPwd;
	private TextView tvRegister;
	private EditText etUserPhone;
	private EditText etUserCode;
	private Button btnGetCode;
	private TextView btnCodeLogin;

	/**
	 * Holds the last values read from the input fields; pwd is kept so the success callback can
	 * store the password the user typed.
	 */
	private String userName="";
	private String pwd="";
	private String userPhone = "";
	private String userSignText = "";

	private HttpClient httpClient;
	private TimeCountUtil timeCountUtil;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initViews() {
		etUserName = (EditText)findViewById(R.id.etUserName);
		etUserPwd = (EditText) findViewById(R.id.etUserPwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		etUserPhone  = (EditText) findViewById(R.id.etUserPhone);
		etUserCode = (EditText) findViewById(R.id.etUserCode);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnCodeLogin = (TextView) findViewById(R.id.btnCodeLogin);
	}

	@Override
	protected void initDatas() {
		// This registration is paired with the unregister in onDestroy; while it is active,
		// onEventMainThread receives each RegisterEvent.
		EventBus.getDefault().register(this);
		// Hides the title bar and divider that the base layout provides.
		layoutTitle.setVisibility(View.GONE);
		tvDivider.setVisibility(View.GONE);
		httpClient = new HttpClient(this);
		// Counts down 60000 ms in 1000 ms ticks on the get-code button, which is 60 one-second
		// steps; it is started only after the server accepts a code request.
		timeCountUtil = new TimeCountUtil(60000L, 1000L,btnGetCode);

	}

	@Override
	protected void initListeners() {
		btnLogin.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		btnCodeLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here do nothing.
		switch (v.getId()) {
			case R.id.tvForgetPwd:
				startActivity(new Intent(LoginActivity.this,ForgetPwdActivity.class));
				break;
			case R.id.btnLogin:
				login();
				break;
			case R.id.tvRegister:
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
				break;
			case R.id.btnGetCode:
				loadVerifyCode();
				break;
			case R.id.btnCodeLogin:
				loginByVerifyCode();
				break;
		}
	}

	/**
	 * Trims both fields and checks the username before the password, so with both empty only the
	 * username toast appears; the request is sent only when both are non-empty.
	 */
	private void login() {
		userName = etUserName.getText().toString().trim();
		pwd = etUserPwd.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			YYToast.show(this, "用户名不能为空");
		}else if (TextUtils.isEmpty(pwd)) {
			YYToast.show(this, "密码不能为空");
		}else {
			NetworkFunction.login(httpClient, userName, pwd, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					httpClient.showProgressBar();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					httpClient.cannelProgressBar();
					try {
						// getString throws JSONException when "success" is missing, and
						// getJSONArray or getJSONObject(0) throw when "data" is absent or empty;
						// each of these ends in the generic failure toast without saving anything.
						JSONObject jo = new JSONObject(responseInfo.result);
						if (jo.getString("success").equals("true")) {
							JSONObject joPark=jo.getJSONArray("data").getJSONObject(0);
							// Settings are loaded first so that stored values not assigned here
							// are written back unchanged by saveSettings.
							ParkPreferences.loadSettings(LoginActivity.this);
							ParkPreferences.USER_ID = joPark.optInt("id");
							ParkPreferences.USER_NAME = joPark.optString("userName");
							// The stored password is the trimmed text the user entered, not a
							// value from the response.
							ParkPreferences.USER_PASSWORD = pwd;
							ParkPreferences.USER_PHONE = joPark.optString("phone");
							// org.json reads the dotted name as one literal key, and optString
							// returns an empty string when it is missing.
							ParkPreferences.USER_ATTACHMENTPATH = joPark.optString("headImg_attachment.attachmentPath");
							ParkPreferences.AUTO_LOGIN = true;
							ParkPreferences.THIRD_LOGIN = false;
							ParkPreferences.REMEMBERPWD = true;
							ParkPreferences.IS_LOGIN = true;
							ParkPreferences.saveSettings(LoginActivity.this);
							// Subscribers learn of the login before this screen finishes.
							EventBus.getDefault().post(new LoginEvent());
							finish();
						}else {
							// When the server refuses the login, its "exception" text is shown as
							// is; if that key is missing, the JSONException leads to the generic
							// toast.
							YYToast.show(LoginActivity.this, jo.getString("exception"));
						}
					} catch (JSONException e) {
						YYToast.show(LoginActivity.this, "网络请求失败");
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					httpClient.cannelProgressBar();
					YYToast.show(LoginActivity.this, "当前网络异常,请检查网络设置");
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this method by name on the main thread when a RegisterEvent is posted, so
	 * finishing registration also closes the login screen.
	 */
	public void onEventMainThread(RegisterEvent event) {
		finish();
	}
	/**
	 * Requests a code for the trimmed phone number only when YYStringUtils.isPhoneNum accepts it;
	 * the countdown starts only on a "true" success flag, so a refused or failed request does not
	 * start it.
	 */
	private void loadVerifyCode() {
		userPhone = etUserPhone.getText().toString().trim();
		if (!YYStringUtils.isPhoneNum(userPhone)) {
			YYToast.show(LoginActivity.this, "手机格式不正确");
		}else {
			NetworkFunction.loadVerifyCode(httpClient, userPhone, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					httpClient.showProgressBar();
				}

				@Override
				public void onLoading(long total, long current,
							boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					httpClient.cannelProgressBar();
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						if (jo.getString("success").equals("true")) {
							timeCountUtil.start();
							YYToast.show(LoginActivity.this, "获取成功");
						}else {
							YYToast.show(LoginActivity.this, jo.getString("exception"));
						}
					} catch (JSONException e) {
						YYToast.show(LoginActivity.this, "网络请求失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					httpClient.cannelProgressBar();
					YYToast.show(LoginActivity.this, "当前网络异常,请检查网络设置");
				}
			});
		}
	}

	/**
	 * Checks the phone format first and then that the code is non-empty, and hides the keyboard
	 * before sending both to the server.
	 */
	private void loginByVerifyCode() {
		userPhone = etUserPhone.getText().toString().trim();
		if (!YYStringUtils.isPhoneNum(userPhone)) {
			YYToast.show(LoginActivity.this, "手机格式不正确");
		}else {
			userSignText = etUserCode.getText().toString().trim();
			if (TextUtils.isEmpty(userSignText)) {
				YYToast.show(LoginActivity.this, "验证码不能为空");
			}else {
				YYSystemUtils.closeKeyboard(etUserPhone);
				NetworkFunction.loginByVerifyCode(httpClient, userPhone,userSignText, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						httpClient.showProgressBar();
					}

					@Override
					public void onLoading(long total, long current,
								  boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						httpClient.cannelProgressBar();
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONObject joPark=jo.getJSONArray("data").getJSONObject(0);
								ParkPreferences.loadSettings(LoginActivity.this);
								ParkPreferences.USER_ID = joPark.optInt("id");
								ParkPreferences.USER_NAME = joPark.optString("userName");
								// Unlike the password login, this stores the response's "pwd"
								// field, which optString turns into an empty string when it is
								// absent.
								ParkPreferences.USER_PASSWORD = joPark.optString("pwd");
								ParkPreferences.USER_PHONE = joPark.optString("phone");
								ParkPreferences.USER_ATTACHMENTPATH = joPark.optString("headImg_attachment.attachmentPath");
								ParkPreferences.AUTO_LOGIN = true;
								ParkPreferences.THIRD_LOGIN = false;
								ParkPreferences.REMEMBERPWD = true;
								ParkPreferences.IS_LOGIN = true;
								ParkPreferences.saveSettings(LoginActivity.this);
								EventBus.getDefault().post(new LoginEvent());
								finish();
							}else {
								YYToast.show(LoginActivity.this, jo.getString("exception"));
							}
						} catch (JSONException e) {
							YYToast.show(LoginActivity.this, "网络请求失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						httpClient.cannelProgressBar();
						YYToast.show(LoginActivity.this, "当前网络异常,请检查网络设置");
					}
				});
			}
		}
	}
}
