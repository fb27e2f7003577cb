/*
 * Lets a signed-in user bind a new phone number in two steps: first request a verification code
 * for the typed number, then submit the number, the code and the current password. Each step reads
 * the EditTexts and validates them locally, showing a toast for the first problem. It then wraps
 * User objects in a MyJson envelope, serializes it with Gson and posts it through HttpClient as an
 * opt/hdr/_json map. The code request starts a countdown on its button and ends it early when the
 * request does not succeed; a successful update closes the screen.
 */
package com.quabezo.park.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.MyJson;
import com.quabezo.park.net.User;
import com.quabezo.park.view.TimeCountUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhoneUpdateActivity extends BaseActivity {
    private EditText et_user_pwd,et_phone,et_sign_text;
    private TimeCountUtil timeCountUtil;
    private String userPwd = "", phone = "", signText = "";
    /**
     * Fixed values sent in the pwd and signText fields of the code request, where no real password
     * or code has been entered yet.
     */
    private final String FLAG_PWD = "-3";
    private final String FLAG_SIGNTEXT = "-1";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_phone_update;
    }

    @Override
    protected void initViews() {
        et_user_pwd = (EditText)findViewById(R.id.user_pwd);
        et_phone = (EditText)findViewById(R.id.phone);
        et_sign_text = (EditText)findViewById(R.id.sign_text);
        Button btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                phoneUpdate();
            }
        });

        Button btn_getcode = (Button)findViewById(R.id.btn_getcode);
        // The countdown is bound to the code button and started only after the phone passes
        // validation, so an invalid number shows a toast without starting it.
        timeCountUtil = new TimeCountUtil(60000, 1000, btn_getcode);
        btn_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                phone = et_phone.getText().toString();
                // validatePhone returns true for an invalid number, so false here means the phone
                // passed.
                if (validatePhone(phone) == false) {
                    timeCountUtil.start();
                    getSignText();
                }

            }
        });
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("绑定手机号");
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Returns true when the phone is invalid and shows one toast for the first failed rule: null
     * or blank first, then a length other than 11. Length is counted on the untrimmed text, so
     * "13800000000" passes while the 10-character "1380000000" fails.
     */
    private Boolean validatePhone(String phone) {
        Boolean invalid = false;
        if (phone == null || phone.trim().equals("")) {
            invalid = true;
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            invalid = true;
            Toast.makeText(this, "手机号码错误！", Toast.LENGTH_SHORT).show();
        }
        return invalid;
    }

    public void getSignText() {
        phone = et_phone.getText().toString();
        // getSignText rereads and revalidates the field itself, so it does not depend on the
        // caller having checked; on failure only the toast appears and nothing is sent.
        if (validatePhone(phone) == false) {
            User user = new User();
            user.setPhone(phone);
            user.setPwd(FLAG_PWD);
            user.setSignText(FLAG_SIGNTEXT);
            MyJson mj = new MyJson();
            mj.setUser(user);
            Gson gson = new Gson();
            String json = gson.toJson(mj);
            HashMap<String, Object> httpMap = new HashMap<String, Object>();
            // The request is addressed by opt and hdr, with the Gson-serialized MyJson as _json;
            // the code request uses opt "reg" and sets only the outer user.
            httpMap.put("opt", "reg");
            httpMap.put("hdr", "Users");
            httpMap.put("_json", json);
            HttpClient httpClient = new HttpClient(this);
            httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(responseInfo.result);
                        // The reply must carry a success field; if the field is missing or the
                        // body is not JSON, getString or the constructor throws and the catch
                        // below handles it.
                        if (jo.getString("success").equals("true")) {
                            Toast.makeText(UserPhoneUpdateActivity.this, "获取成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserPhoneUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                            // A rejected request ends the countdown early by calling onFinish and
                            // then cancel, the same pair used for JSON errors and network
                            // failures, so the countdown does not keep running after a request
                            // that did not succeed.
                            timeCountUtil.onFinish();
                            timeCountUtil.cancel();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        timeCountUtil.onFinish();
                        timeCountUtil.cancel();
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(UserPhoneUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    timeCountUtil.onFinish();
                    timeCountUtil.cancel();
                }
            });
        }
    }

    /**
     * Uses the same convention as validatePhone: true means invalid, with one toast for the first
     * failing check, in the order phone, code, password. For example, an empty code with a good
     * phone reports only the code error.
     */
    private Boolean validate(String pwd, String phone, String signText) {
        Boolean invalid = false;
        if (phone == null || phone.trim().equals("")) {
            invalid = true;
            Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            invalid = true;
            Toast.makeText(this, "手机号码错误！", Toast.LENGTH_SHORT).show();
        } else if (signText == null || signText.trim().equals("")) {
            invalid = true;
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (pwd == null || pwd.trim().equals("")) {
            invalid = true;
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
        }
        return invalid;
    }

    /**
     * All three fields are reread at submit time, so the phone sent is whatever the field holds
     * now, independent of the value used when the code was requested.
     */
    public void phoneUpdate() {
        userPwd = et_user_pwd.getText().toString();
        phone = et_phone.getText().toString();
        signText = et_sign_text.getText().toString();
        if (validate(userPwd, phone, signText) == false) {
            User user = new User();
            // USER_ID falls back to 0 when none is stored; both user objects carry the same id.
            user.setId(sp.getData("USER_ID", 0));
            user.setPwd(userPwd);
            User userNew = new User();
            userNew.setId(sp.getData("USER_ID", 0));
            userNew.setPhone(phone);
            userNew.setSignText(signText);
            ArrayList<User> data = new ArrayList<User>();
            data.add(userNew);
            MyJson mj = new MyJson();
            // The outer user carries the current password, while the data list carries the new
            // phone and the code.
            mj.setUser(user);
            mj.setData(data);
            Gson gson = new Gson();
            String json = gson.toJson(mj);
            HashMap<String, Object> httpMap = new HashMap<String, Object>();
            httpMap.put("opt", "update");
            httpMap.put("hdr", "Users");
            httpMap.put("_json", json);
            HttpClient httpClient = new HttpClient(this);
            httpClient.sendRequest(0, httpMap, new RequestCallBack<String>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(responseInfo.result);
                        if (jo.getString("success").equals("true")) {
                            // The stored USER_PHONE is refreshed only when REMEMBERPWD is true,
                            // using the phone field as it was set at submit time.
                            if (sp.getData("REMEMBERPWD", false)) {
                                sp.setData("USER_PHONE", phone);
                                sp.saveData();
                            }
                            Toast.makeText(UserPhoneUpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; a rejected update keeps the input
                            // on screen so the user can correct it.
                            finish();
                        } else {
                            Toast.makeText(UserPhoneUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is reported as a failed request; unlike the code
                        // request, there is no countdown to stop here.
                        Toast.makeText(UserPhoneUpdateActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(UserPhoneUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
