/*
 * Changes the user's display name on the server. The user must enter the current password and a
 * new name. The request JSON holds the credentials under `user` and a single `User` with the new
 * name under `data`. `HttpClient` sends it with its own progress bar, and a success reply closes
 * the screen.
 */
package com.quabezo.park.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.MyJson;
import com.quabezo.park.net.User;
import com.yy.debug.YYToast;
import com.yy.utils.YYSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户名
 */
public class UserNameUpdateActivity extends BaseActivity {

    private EditText et_user_pwd;
    private EditText et_user_name;
    private HttpClient httpClient;
    /**
     * These fields hold the last submitted values. `userName` is read again inside the success
     * callback to update `sp`.
     */
    private String userPwd = "";
    private String userName = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_name_update;
    }

    @Override
    protected void initViews() {
        et_user_pwd = (EditText) findViewById(R.id.user_pwd);
        et_user_name = (EditText) findViewById(R.id.user_name);
        TextView btn_submit = (TextView) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UserNameUpdate();
            }
        });
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("修改用户名");
        httpClient = new HttpClient(this);
    }

    @Override
    protected void initListeners() {

    }

    public void UserNameUpdate() {
        // The password is used exactly as typed, while the name is trimmed, so a name of only
        // spaces is rejected as empty.
        userPwd = et_user_pwd.getText().toString();
        userName = et_user_name.getText().toString().trim();
        if (TextUtils.isEmpty(userPwd)) {
            YYToast.show(this, "密码不能为空！");
        } else if (TextUtils.isEmpty(userName)) {
            YYToast.show(this, "用户名不能为空！");
        } else {
            YYSystemUtils.closeKeyboard(et_user_pwd);
            // `user` identifies and authenticates the caller with the stored id and the typed
            // password. `userNew` carries the same id with the new name.
            User user = new User();
            user.setId(sp.getData("USER_ID", 0));
            user.setPwd(userPwd);

            User userNew = new User();
            userNew.setId(sp.getData("USER_ID", 0));
            userNew.setUserName(userName);
            ArrayList<User> data = new ArrayList<User>();
            data.add(userNew);
            MyJson mj = new MyJson();
            mj.setUser(user);
            mj.setData(data);
            Gson gson = new Gson();
            String json = gson.toJson(mj);
            HashMap<String, Object> httpMap = new HashMap<String, Object>();
            httpMap.put("opt", "update");
            httpMap.put("hdr", "Users");
            httpMap.put("_json", json);
            // `onStart` shows the progress bar, and both `onSuccess` and `onFailure` cancel it.
            httpClient.sendRequest(1,httpMap, new RequestCallBack<String>() {
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(
                        ResponseInfo<String> responseInfo) {
                    httpClient.cannelProgressBar();
                    JSONObject jo;
                    try {
                        jo = new JSONObject(responseInfo.result);
                        if (jo.getString("success").equals("true")) {
                            // The stored `USER_NAME` is updated only when `REMEMBERPWD` is true.
                            // Otherwise `UserInfoActivity.onResume` keeps showing the previously
                            // stored name.
                            if (sp.getData("REMEMBERPWD", false)) {
                                sp.setData("USER_NAME", userName);
                                sp.saveData();
                            }
                            YYToast.show(UserNameUpdateActivity.this, "修改成功！");
                            finish();
                        } else {
                            // On a server-side refusal, the reply's `exception` text is shown as
                            // is.
                            YYToast.show(UserNameUpdateActivity.this,
                                    jo.getString("exception"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON, or that lacks `success` or `exception`,
                        // is reported as a network error.
                        YYToast.show(UserNameUpdateActivity.this, "当前网络异常,请检查网络设置");
                    }
                }

                @Override
                public void onStart() {
                    httpClient.showProgressBar();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    httpClient.cannelProgressBar();
                    Toast.makeText(UserNameUpdateActivity.this, "当前网络异常,请检查网络设置",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
