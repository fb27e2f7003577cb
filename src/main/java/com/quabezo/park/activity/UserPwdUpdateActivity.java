/*
 * Changes the signed-in user's password. The submit handler collects the old, new and confirmation
 * passwords and validates them. It then posts an update request whose outer user carries the old
 * password and whose data list carries the new one. When the stored password starts with
 * "auto_pwd", initViews hides the old-password field and PwdUpdate takes the stored value instead,
 * so both methods must test the same prefix. A successful change opens LoginActivity, posts
 * PwdUpdateEvent on the default EventBus and closes this screen.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.events.PwdUpdateEvent;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.MyJson;
import com.quabezo.park.net.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPwdUpdateActivity extends BaseActivity {
    private EditText et_user_pwd_old, et_user_pwd_new, et_user_pwd_confirm;
    private String userPwdOld = "", userPwdNew = "", userPwdConfirm = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_pwd_update;
    }

    @Override
    protected void initViews() {
        et_user_pwd_old = (EditText)findViewById(R.id.user_pwd_old);
        et_user_pwd_new = (EditText)findViewById(R.id.user_pwd_new);
        et_user_pwd_confirm = (EditText)findViewById(R.id.user_pwd_confirm);
        // Hiding the field only changes what the user sees; PwdUpdate repeats the same prefix test
        // to decide where the old password comes from.
        if (sp.getData("USER_PASSWORD", "").startsWith("auto_pwd")) {
            et_user_pwd_old.setVisibility(View.GONE);
        }
        Button btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PwdUpdate();
            }
        });
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("修改密码");
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Returns true when the input is invalid and toasts the first failing rule: old empty, new
     * empty, new shorter than 6, or new not equal to the confirmation. For example, "abc12" is
     * rejected for length, while "abc123" with confirmation "abc124" is rejected as a mismatch.
     * Length is counted on the untrimmed text.
     */
    private Boolean validate(String pwdOld, String pwdNew, String pwdConf) {
        Boolean invalid = false;
        if (pwdOld == null || pwdOld.trim().equals("")) {
            invalid = true;
            Toast.makeText(this, "当前密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (pwdNew == null || pwdNew.trim().equals("")) {
            invalid = true;
            Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
        } else if (pwdNew.length() < 6) {
            invalid = true;
            Toast.makeText(this, "密码不能少于6位！", Toast.LENGTH_SHORT).show();
        } else if (pwdNew.equals(pwdConf) == false) {
            invalid = true;
            Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
        }
        return invalid;
    }

    public void PwdUpdate() {
        // With the auto_pwd prefix the stored value is non-empty, so the old-password check in
        // validate passes without user input.
        if (sp.getData("USER_PASSWORD", "").startsWith("auto_pwd")) {
            userPwdOld = sp.getData("USER_PASSWORD", "");
        } else {
            userPwdOld = et_user_pwd_old.getText().toString();
        }
        userPwdNew = et_user_pwd_new.getText().toString();
        userPwdConfirm = et_user_pwd_confirm.getText().toString();
        if (validate(userPwdOld, userPwdNew, userPwdConfirm) == false) {
            User userOld = new User();
            userOld.setId(sp.getData("USER_ID", 0));
            // The outer user carries the current password; the new password travels only in the
            // data list.
            userOld.setPwd(userPwdOld);

            User userNew = new User();
            userNew.setId(sp.getData("USER_ID", 0));
            userNew.setPwd(userPwdNew);
            ArrayList<User> data = new ArrayList<User>();
            data.add(userNew);

            MyJson mj = new MyJson();
            mj.setUser(userOld);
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
                            // Stored login state is cleared only when REMEMBERPWD is true;
                            // otherwise these entries are left as they are.
                            if (sp.getData("REMEMBERPWD",false)) {
                                sp.setData("IS_LOGIN", false);
                                sp.setData("AUTO_LOGIN", false);
                                sp.setData("USER_PASSWORD", "");
                                sp.saveData();
                            }

                            Toast.makeText(UserPwdUpdateActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(UserPwdUpdateActivity.this, LoginActivity.class);
                            intent.putExtra("lastActivity", 1);
                            startActivity(intent);
                            // The event is posted after the login screen is started and before
                            // finish, so subscribers are notified while this screen is still open.
                            EventBus.getDefault().post(new PwdUpdateEvent());
                            finish();
                        } else {
                            Toast.makeText(UserPwdUpdateActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(UserPwdUpdateActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(UserPwdUpdateActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
