/*
 * Runs the account registration screen: the user types a phone number, an SMS verification code
 * and a password twice. Tapping the code button first checks the phone format, then starts a
 * countdown on that button and calls getSignText. Any failed code request stops the countdown
 * early. Tapping register reads all four boxes into the string fields, and validate can reject
 * them. If they pass, the values are posted to the server. On a successful reply the returned user
 * record is stored in ParkPreferences as a logged-in session, and a RegisterEvent is posted on the
 * default EventBus. The car submission screen then opens with a newRegister flag, and this screen
 * closes.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.events.RegisterEvent;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.preferences.ParkPreferences;
import com.quabezo.park.utils.Utils;
import com.quabezo.park.view.TimeCountUtil;
import com.yy.debug.YYToast;
import com.yy.utils.YYStringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {

    private Button btnGetCode;
    private Button btnRegister;
    private TextView tvBack;
    private TextView tvAgreement;
    private EditText et_phone;
    private EditText et_sign_text;
    private EditText et_user_pwd;
    private EditText et_user_pwd_conf;
    private TimeCountUtil timeCountUtil;
    /**
     * These hold the values last read from the input boxes. Both the code button and register()
     * overwrite phone, so getSignText sends whatever number was read most recently.
     */
    private String phone = "";
    private String signText = "";
    private String pwd = "";
    private String pwdConf = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        btnGetCode = (Button) findViewById(R.id.btnGetCode);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        et_phone = (EditText) findViewById(R.id.phone);
        et_sign_text = (EditText) findViewById(R.id.sign_text);
        et_user_pwd = (EditText) findViewById(R.id.user_pwd);
        et_user_pwd_conf = (EditText) findViewById(R.id.user_pwd_confirm);
    }

    @Override
    protected void initDatas() {
        layoutTitle.setVisibility(View.GONE);
        tvDivider.setVisibility(View.GONE);
        // One countdown is created with 60000 and 1000 and bound to btnGetCode. Every code request
        // shares it, and the failure paths in getSignText end that same instance.
        timeCountUtil = new TimeCountUtil(60000, 1000, btnGetCode);
    }

    @Override
    protected void initListeners() {
        tvBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.btnRegister:
                register();
                break;
            case R.id.btnGetCode:
                // The phone box is read again on every tap, so editing it between taps changes the
                // number that is sent.
                phone = et_phone.getText().toString();
                if (!YYStringUtils.isPhoneNum(phone)) {
                    YYToast.show(this, "手机号码错误");
                } else {
                    // The countdown starts before the request goes out, so it runs while the
                    // request is pending. Each failure branch in getSignText stops it again.
                    timeCountUtil.start();
                    getSignText();
                }
                break;
            case R.id.tvAgreement:
                Intent intent = new Intent(RegisterActivity.this,
                        WebViewActivity.class);
                intent.putExtra("TITLE", "注册条款");
                // The terms page address is the value of Utils.getHost() with
                // registration-terms.html appended. It opens in WebViewActivity under the given
                // title.
                intent.putExtra("URL", Utils.getHost() + "registration-terms.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * Returns true when the input is rejected and false when every check passes, so register()
     * stops on true. The checks run in order: phone format, non-blank code, non-blank password,
     * length 6 to 20 inclusive, and the confirmation equal to the password. Only the first failing
     * check shows its toast. Example: a password "12345" has length 5, so the length toast shows,
     * true is returned, and the confirmation is never compared.
     */
    private Boolean validate(String phone, String signText, String pwd,
                                String pwdConf) {
        if (!YYStringUtils.isPhoneNum(phone)) {
            YYToast.show(this, "手机号码错误");
            return true;
        } else if (signText == null || signText.trim().equals("")) {
            YYToast.show(this, "验证码错误");
            return true;
        }

        if (pwd == null || pwd.trim().equals("")) {
            YYToast.show(this, "密码不能为空");
            return true;
        } else if(pwd.length()<6||pwd.length()>20) {
            YYToast.show(this, "密码必须是6-20位");
            return true;
        } else {
            // By this point pwd is known to be non-null, so calling equals on it works even when
            // pwdConf is null. A null pwdConf simply fails the comparison.
            if (!pwd.equals(pwdConf)) {
                YYToast.show(this, "两次输入的密码不一致");
                return true;
            }
        }

        return false;
    }


    private void getSignText() {
        // Each request gets its own HttpClient, which owns the progress bar. The bar is shown in
        // onStart and cancelled first thing in both onSuccess and onFailure.
        final HttpClient httpClient = new HttpClient(this);
        NetworkFunction.getSignText(httpClient, phone,
                new RequestCallBack<String>() {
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
                            // The reply must be a JSON object whose success field is the string
                            // "true". Any other value shows the server's exception text instead. A
                            // missing success or exception field throws JSONException, which leads
                            // to the generic failure toast below.
                            JSONObject jo = new JSONObject(responseInfo.result);
                            if (jo.getString("success").equals("true")) {
                                YYToast.show(RegisterActivity.this, "获取成功");
                            }else{
                                YYToast.show(RegisterActivity.this, jo.getString("exception"));
                                // onFinish runs the timer's end handling at once, and cancel then
                                // stops its remaining ticks, so the countdown does not carry on
                                // after a refused request.
                                timeCountUtil.onFinish();
                                timeCountUtil.cancel();
                            }
                        } catch (JSONException e) {
                            YYToast.show(RegisterActivity.this, "网络请求失败");
                            timeCountUtil.onFinish();
                            timeCountUtil.cancel();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        httpClient.cannelProgressBar();
                        YYToast.show(RegisterActivity.this, "当前网络异常,请检查网络设置");
                        timeCountUtil.onFinish();
                        timeCountUtil.cancel();
                    }
                });
    }


    private void register() {
        phone = et_phone.getText().toString();
        signText = et_sign_text.getText().toString();
        pwd = et_user_pwd.getText().toString();
        pwdConf = et_user_pwd_conf.getText().toString();

        // A rejected form returns here, before any HttpClient is created or any request is sent.
        if (validate(phone, signText, pwd, pwdConf)) {
            return;
        }

        final HttpClient httpClient = new HttpClient(this);
        NetworkFunction.register(httpClient, phone, pwd, signText,
                new RequestCallBack<String>() {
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
                                // Only the first element of the data array is used as the user
                                // record. An empty array, or a missing data key, throws
                                // JSONException, which leads to the generic failure toast. The opt
                                // calls give 0 or "" for any missing field.
                                JSONObject joPark = jo.getJSONArray("data")
                                        .getJSONObject(0);
                                // The session fields are set between loadSettings and
                                // saveSettings, so saveSettings writes them out together with
                                // whatever loadSettings brought in.
                                ParkPreferences
                                        .loadSettings(RegisterActivity.this);
                                ParkPreferences.USER_ID = joPark.optInt("id");
                                ParkPreferences.USER_NAME = joPark
                                        .optString("userName");
                                ParkPreferences.USER_PASSWORD = joPark
                                        .optString("pwd");
                                ParkPreferences.USER_PHONE = joPark
                                        .optString("phone");
                                // optString treats this dotted name as one flat key on the record,
                                // not as a path into a nested object.
                                ParkPreferences.USER_ATTACHMENTPATH = joPark
                                        .optString("headImg_attachment.attachmentPath");
                                // The new account is marked logged in, with auto-login and
                                // password remembering on and third-party login off.
                                ParkPreferences.AUTO_LOGIN = true;
                                ParkPreferences.THIRD_LOGIN = false;
                                ParkPreferences.REMEMBERPWD = true;
                                ParkPreferences.IS_LOGIN = true;
                                ParkPreferences
                                        .saveSettings(RegisterActivity.this);

                                // The event is posted before the next screen starts and this one
                                // finishes.
                                EventBus.getDefault().post(new RegisterEvent());
                                startActivity(new Intent(RegisterActivity.this,MyCarSubmitActivity.class).putExtra("newRegister",true));
                                finish();



                            }else{
                                // If the server refuses, its exception text is shown and the user
                                // stays on this screen with the entered values.
                                YYToast.show(RegisterActivity.this, jo.getString("exception"));
                            }
                        } catch (JSONException e) {
                            YYToast.show(RegisterActivity.this, "网络请求失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        httpClient.cannelProgressBar();
                        // A transport failure only shows a toast. The form is left as it was for
                        // another try.
                        YYToast.show(RegisterActivity.this, "当前网络异常,请检查网络设置");
                    }
                });
    }

}
