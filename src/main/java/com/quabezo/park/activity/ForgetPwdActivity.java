/*
 * Resets a forgotten password in three server steps. The code button validates the phone number
 * and requests a verification code, and starts a 60-second countdown on the button once the server
 * accepts. The submit button validates every field, fetches the user record by phone and code, and
 * passes that record's id and stored password to the modify call along with the new password. The
 * click handlers store the entered values in fields, so the chained callbacks read the same phone,
 * code and new password. One progress bar stays up across both the lookup and the modify request.
 */
package com.quabezo.park.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.quabezo.park.R;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.view.TimeCountUtil;
import com.yy.utils.YYSystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_sign_text;
	private EditText et_user_pwd;
	private EditText et_user_pwd_conf;
	private Button btn_getcode;
	private Button btn_submit;
	/**
	 * Countdown bound to the code button; it is cancelled in onDestroy.
	 */
	private TimeCountUtil timeCountUtil;

	private String phone = "";
	private String signText ="";
	private String pwd = "";
	private String pwdConf = "";


	private HttpClient httpClient;


	@Override
	protected int setLayoutId() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initViews() {
		et_phone = (EditText) this.findViewById(R.id.phone);
		et_sign_text = (EditText) this.findViewById(R.id.sign_text);
		et_user_pwd = (EditText) this.findViewById(R.id.user_pwd);
		et_user_pwd_conf = (EditText) this.findViewById(R.id.user_pwd_confirm);
		btn_getcode = (Button) this.findViewById(R.id.btn_getcode);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);
	}

	@Override
	protected void initDatas() {
		tvTitle.setText("找回密码");
		// 60000 ms in total with 1000 ms ticks, so 60 one-second steps on btn_getcode; it is built
		// here because initViews has already found the button.
		timeCountUtil = new TimeCountUtil(60 * 1000L, 1000L, btn_getcode);
		httpClient = new HttpClient(this);
	}

	@Override
	protected void initListeners() {
		btn_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phone = et_phone.getText().toString();
				Boolean isNull = validatePhone(phone);
				// validatePhone returns true when the input fails, so the request is sent only on
				// false.
				if (!isNull) {
					getVerifyCode();
				}

			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phone = et_phone.getText().toString();
				signText = et_sign_text.getText().toString();
				pwd = et_user_pwd.getText().toString();
				pwdConf = et_user_pwd_conf.getText().toString();

				Boolean isNull = validate(phone, signText ,pwd, pwdConf);
				if (!isNull) {
					YYSystemUtils.closeKeyboard(et_phone);
					getUserInfo();
				}

			}
		});
	}
	/**
	 * Returns true and shows a toast when the phone is blank or whitespace only, or is not exactly
	 * 11 characters; for example, "1380013800" has 10 characters and fails.
	 */
	private Boolean validatePhone(String phone) {
		Boolean isNull = false;
		if (phone == null || phone.trim().equals("")) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			isNull = true;
		} else  if (phone.length()!=11){
			Toast.makeText(this, "手机号码错误！", Toast.LENGTH_SHORT).show();
			isNull = true;
		}
		return isNull;
	}

	/**
	 * Checks the phone, code, password length and confirmation in order and stops at the first
	 * failure, so only one toast appears; returns true on failure. Length counts untrimmed
	 * characters, so "12345" fails, while a 6 to 20 character password equal to pwdConf passes.
	 */
	private Boolean validate(String phone, String signText ,String pwd, String pwdConf) {
		Boolean isNull = false;
		if (phone == null || phone.trim().equals("")) {
			Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
			isNull = true;
		} else if (phone.length() != 11) {
			Toast.makeText(this, "手机号码错误！", Toast.LENGTH_SHORT).show();
			isNull = true;
		} else if (signText == null || signText.trim().equals("")) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			isNull = true;
		} else if (pwd == null || pwd.trim().equals("")) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			isNull = true;
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			Toast.makeText(this, "密码必须是6-20位！", Toast.LENGTH_SHORT).show();
			isNull = true;
		} else if (!pwd.equals(pwdConf)) {
			Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
			isNull = true;
		}
		return isNull;
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so it stops updating the button once the screen is destroyed.
		timeCountUtil.cancel();
		super.onDestroy();
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		NetworkFunction.getVerifyCode(httpClient, phone,new RequestCallBack<String>(){
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpClient.cannelProgressBar();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					LogUtils.d("忘记密码发送验证码                " + jo.toString());
					// The flag is read with getString and compared to "true"; otherwise the
					// server's "exception" text is shown.
					if (jo.getString("success").equals("true")) {
						// The countdown starts only after the server accepts the request, not on
						// the click.
						timeCountUtil.start();
					} else {
						Toast.makeText(ForgetPwdActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ForgetPwdActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				Toast.makeText(ForgetPwdActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The progress bar shown in onStart is not closed on success, because the modify request's
		// onStart does nothing and its callbacks close the bar.
		NetworkFunction.getUserInfo(httpClient, phone, signText, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					LogUtils.d("忘记密码获取用户信息                " + jo.toString());
					if (jo.getString("success").equals("true")) {
						JSONArray dataArr = jo.getJSONArray("data");
						// Only the first record of data is used; an empty array throws
						// JSONException, and the catch closes the bar and shows the network error
						// toast.
						JSONObject dataItem = dataArr.getJSONObject(0);
						// optInt yields 0 when "id" is missing, and that value goes to the modify
						// call unchanged.
						int userId = dataItem.optInt("id");
						String oldPwd = dataItem.optString("pwd");

						modifyPwd(userId, oldPwd);

					} else {
						httpClient.cannelProgressBar();
						Toast.makeText(ForgetPwdActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					httpClient.cannelProgressBar();
					Toast.makeText(ForgetPwdActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onStart() {
				httpClient.showProgressBar();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				Toast.makeText(ForgetPwdActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void modifyPwd(int userId, String oldPwd) {
		// Sends the pwd field from the last submit click as the new password, with the user id and
		// old password taken from the lookup.
		NetworkFunction.modifyPwd(httpClient, userId, oldPwd, pwd, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				httpClient.cannelProgressBar();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					LogUtils.d("忘记密码修改密码                " + jo.toString());
					if (jo.getString("success").equals("true")) {
						Toast.makeText(ForgetPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ForgetPwdActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(ForgetPwdActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				httpClient.cannelProgressBar();
				Toast.makeText(ForgetPwdActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
