/*
 * Lets the user pick or type a wallet top-up amount and a payment channel, then pays it through
 * two chained server calls. The amount field and the preset radio buttons keep each other in step
 * through a text watcher and a checked-change listener. Submitting checks the amount and posts an
 * add request that creates a recharge order. If that succeeds, it posts a pay request for the
 * order's id with the chosen channel code. The pay reply goes as a charge string to an in-package
 * payment screen, whose result returns through onActivityResult and either finishes with RESULT_OK
 * or shows a failure toast.
 */
package com.quabezo.park.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.quabezo.park.utils.Utils;
import com.yy.debug.YYToast;
import com.yy.utils.YYTextViewUtils;
import com.yy.view.YYNoUnderlineSpan;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包-充值Activity
 *
 */
public class MyWalletRecharge extends BaseActivity {
    /**
     * Request code given to startActivityForResult in getCharge and matched in onActivityResult;
     * results under any other code are ignored by this screen.
     */
    public static final int REQUEST_CODE_PAYMENT = 2;

    /**
     * Amount in whole yuan as typed digits; the text watcher and addChargeOrder both parse it with
     * Integer.parseInt and treat an empty field as 0.
     */
    private EditText etInput;
    /**
     * 确定充值按钮
     */
    private TextView btnSubmit;

    /**
     * 下边展示框，显示输入的金额
     */
    private TextView tvImg;
    /**
     * 充值金额选择
     */
    private RadioGroup rgSum;

    /**
     * radiosum1, radiosum2 and radiosum3 stand for 100, 300 and 500, and radiosum0 is the one
     * checked for any other amount, empty input included.
     */
    private RadioButton radiosum0, radiosum1, radiosum2, radiosum3;

    /**
     * 支付类型
     */
    private RadioGroup rgPayType;

    /**
     * 充值协议
     */
    private TextView tvAgreement;

    @Override
    protected int setLayoutId() {
        return R.layout.my_wallet_recharge;
    }

    @Override
    protected void initViews() {
        rgSum = (RadioGroup) findViewById(R.id.rgSum);
        rgPayType = (RadioGroup) findViewById(R.id.rgPayType);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        tvImg = (TextView) findViewById(R.id.tvImg);
        etInput = (EditText) findViewById(R.id.etInput);
        radiosum0 = (RadioButton) findViewById(R.id.radiosum0);
        radiosum1 = (RadioButton) findViewById(R.id.radiosum1);
        radiosum2 = (RadioButton) findViewById(R.id.radiosum2);
        radiosum3 = (RadioButton) findViewById(R.id.radiosum3);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
    }

    /**
     * Created in initDatas and used for both the add and the pay request, so the progress bar
     * shown in the add request's onStart is the one that getCharge's callbacks later cancel.
     */
    private HttpClient httpClient;

    @Override
    protected void initDatas() {
        tvTitle.setText("充值");
        httpClient = new HttpClient(this);

        /**
         * 传入的预定充值金额
         */
        int expectNum = getIntent().getIntExtra("expect_num", 0);
        // A preset amount from the caller fills the field; 0, the default when the extra is
        // absent, leaves the field as the layout has it.
        if (expectNum != 0) {
            etInput.setText("" + expectNum);

            if (expectNum == 100) {
                // 100 时保持选中状态
            } else {
                // Any preset other than 100 clears radiosum1; for example, expect_num 250 puts
                // "250" in the field with radiosum1 unchecked.
                radiosum1.setChecked(false);
            }
        }

        // Puts the cursor after the prefilled digits so further typing appends to them.
        YYTextViewUtils.cursorAtEditTextEnd(etInput);

        // 协议
        tvAgreement.setText(getClickableSpan());
        // The TextView only passes taps to the ClickableSpan with LinkMovementMethod set, so
        // without this line the agreement link would not open.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        // 输入框根据数字来自动选择充值金额
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = etInput.getText().toString();
                // Mirrors the raw text, including an empty string, into the display box below the
                // field.
                tvImg.setText(str);

                int number;
                if (TextUtils.isEmpty(str)) {
                    number = 0;
                } else {
                    number = Integer.parseInt(str);
                }

                // Only exact matches check a preset. For example, typing 1, 10 and 100 keeps
                // radiosum0 checked until the third keystroke moves the check to radiosum1, and a
                // fourth digit (1000) moves it back to radiosum0.
                if (number == 100) {
                    radiosum1.setChecked(true);
                } else if (number == 300) {
                    radiosum2.setChecked(true);
                } else if (number == 500) {
                    radiosum3.setChecked(true);
                } else {
                    radiosum0.setChecked(true);
                }
            }
        });

        // Choosing a preset writes its amount into the field, which fires the text watcher, which
        // re-checks the same button. Checking a button that is already checked raises no change
        // event, so the two listeners do not loop.
        rgSum.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radiosum1:
                        etInput.setText("100");
                        YYTextViewUtils.cursorAtEditTextEnd(etInput);
                        break;
                    case R.id.radiosum2:
                        etInput.setText("300");
                        YYTextViewUtils.cursorAtEditTextEnd(etInput);
                        break;
                    case R.id.radiosum3:
                        etInput.setText("500");
                        YYTextViewUtils.cursorAtEditTextEnd(etInput);
                        break;
                    // radiosum0 ends up here and leaves the typed amount as it is, since it is the
                    // button for non-preset amounts.
                    default:
                        break;
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All checks and both network calls start from addChargeOrder.
                addChargeOrder();
            }
        });
    }

    /**
     * 充值协议说明，协议部分可点击
     *
     * @return
     */
    private SpannableString getClickableSpan() {
        // The string is 22 characters long, and the range 18 to 22 covers its last four, the
        // agreement title after the space. Editing this sentence means moving all three span
        // ranges with it.
        SpannableString spanStr = new SpannableString("点击立即充值，即表示您已阅读并同意 充值协议");
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Opens the agreement page on the server host in the in-app web view, titled to
                // match the link text.
                Intent intent = new Intent(MyWalletRecharge.this, WebViewActivity.class);
                intent.putExtra("TITLE", "充值协议");
                intent.putExtra("URL", Utils.getHost() + "useRule.html");
                startActivity(intent);
            }
        }, 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new YYNoUnderlineSpan(), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 去掉下划线
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#48b4ff")), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 文字颜色

        return spanStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // A payment screen that returns anything other than RESULT_OK produces no toast and
            // leaves this screen open.
            if (resultCode == RESULT_OK) {
                // pay_result alone decides success; error_msg is read only to choose the failure
                // message.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息

                // 支付成功
                if (result.equals("success")) {
                    Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // RESULT_OK tells whoever opened this screen that the top-up went through, and
                    // finish returns to it.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Only the WeChat-not-installed error gets its own message; any other failure,
                    // including an empty error_msg, shows the generic one.
                    if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("wx_app_not_installed")) {
                        Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * 提交充值单
     */
    private void addChargeOrder() {
        String str = etInput.getText().toString();
        int rechargeSum;

        // Empty input counts as 0, so it gets the prompt to enter an amount rather than the
        // minimum-amount message.
        if (TextUtils.isEmpty(str)) {
            rechargeSum = 0;
        } else {
            rechargeSum = Integer.parseInt(str);
        }

        // The checks run in order, 0 first and then below 10. For example, 0 gets the enter-amount
        // prompt, 5 gets the minimum prompt, and 10 goes on to the request.
        if (rechargeSum == 0) {
            YYToast.show(MyWalletRecharge.this, "请输入充值金额");
            return;
        }

        /**
         * 最小充值金额10元
         */
        if (rechargeSum < 10) {
            YYToast.show(MyWalletRecharge.this, "最小充值金额10元");
            return;
        }

        // Credentials are read from the shared preferences on each submit, with id 0 and an empty
        // password as the fallbacks.
        User user = new User();
        user.setId(sp.getData("USER_ID", 0));
        user.setPwd(sp.getData("USER_PASSWORD", ""));

        // The request body is MyJson serialised by Gson: the user plus a one-element data list
        // whose map holds the amount under sum.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("sum", rechargeSum);

        ArrayList<Object> data = new ArrayList<Object>();
        data.add(map);

        MyJson mj = new MyJson();
        mj.setUser(user);
        mj.setData(data);

        Gson gson = new Gson();
        String json = gson.toJson(mj);

        HashMap<String, Object> httpMap = new HashMap<String, Object>();
        // Here opt is add; getCharge later sends pay to the same RechargeOrder hdr for the created
        // order.
        httpMap.put("opt", "add");
        httpMap.put("hdr", "RechargeOrder");
        httpMap.put("_json", json);

        // onStart shows the progress bar, which is cancelled here on a failure or an error reply.
        // On success it stays up to cover the chained pay request, whose callbacks cancel it.
        httpClient.sendRequest(0, httpMap,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jo = new JSONObject(
                                    responseInfo.result);
                            // getString throws JSONException when success is missing, so such a
                            // reply lands in the catch below like any other malformed one.
                            if (jo.getString("success").equals("true")) {
                                JSONObject joPark = jo
                                        .getJSONArray("data")
                                        .getJSONObject(0);

                                // Id of the new order from the first data element; optInt gives 0
                                // if the key is absent, and that 0 is still sent on.
                                int orderId = joPark.optInt("id");

                                // Both channels are sent an empty payAccount.
                                String payAccount = "";

                                // Channel codes sent to the server are 2 for the WeChat button and
                                // 1 for the Alipay button; with neither checked, no pay request is
                                // made.
                                switch (rgPayType.getCheckedRadioButtonId()) {
                                    case R.id.rbPayTypeWechat:
                                        // Wechat微信支付
                                        getCharge(payAccount, 2, orderId);
                                        break;
                                    case R.id.rbPayTypeAlipay:
                                        // 支付宝
                                        getCharge(payAccount, 1, orderId);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // The reply's exception text is shown as it is.
                                httpClient.cannelProgressBar();
                                Toast.makeText(MyWalletRecharge.this,
                                        jo.getString("exception"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            httpClient.cannelProgressBar();
                            Toast.makeText(MyWalletRecharge.this,
                                    "网络请求失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onStart() {
                        httpClient.showProgressBar();
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        httpClient.cannelProgressBar();
                        Toast.makeText(MyWalletRecharge.this,
                                "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * @param payAccount
     * @param payType       交易渠道
     * @param chargeOrderId 充值单ID
     */
    private void getCharge(String payAccount, int payType, int chargeOrderId) {
        // Uses the same credential lookup and MyJson shape as addChargeOrder, with the data map
        // now carrying the account, the channel code and the order id.
        User user = new User();
        user.setId(sp.getData("USER_ID", 0));
        user.setPwd(sp.getData("USER_PASSWORD", ""));

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("payAccount", payAccount);
        map.put("payType", payType);
        map.put("id", chargeOrderId);

        ArrayList<Object> data = new ArrayList<Object>();
        data.add(map);

        MyJson mj = new MyJson();
        mj.setUser(user);
        mj.setData(data);

        Gson gson = new Gson();
        String json = gson.toJson(mj);

        HashMap<String, Object> httpMap = new HashMap<String, Object>();
        // pay on RechargeOrder is the second step, after the add in addChargeOrder has returned an
        // order id.
        httpMap.put("opt", "pay");
        httpMap.put("hdr", "RechargeOrder");
        httpMap.put("_json", json);

        // onStart is left empty because the bar shown by the add request is still up; each outcome
        // below cancels it.
        httpClient.sendRequest(1, httpMap,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        httpClient.cannelProgressBar();
                        try {
                            JSONObject jo = new JSONObject(
                                    responseInfo.result);
                            if (jo.getString("success").equals("true")) {

                                JSONObject joPark = jo
                                        .getJSONArray("data")
                                        .getJSONObject(0);

                                // The whole first data object is turned back into JSON text and
                                // handed on unchanged as the charge.
                                String mCharge = joPark.toString();
                                if (mCharge == null) {
                                    Toast.makeText(MyWalletRecharge.this,
                                            "URL无法获取charge", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent();
                                    // 支付页面为本应用包名下的 .wxapi.WXPayEntryActivity
                                    String packageName = getPackageName();
                                    // Building the class name from getPackageName keeps the target
                                    // right under whatever application id the app is built with.
                                    ComponentName componentName = new ComponentName(
                                            packageName,
                                            packageName
                                                    + ".wxapi.WXPayEntryActivity");

                                    intent.setComponent(componentName);
                                    // The charge is sent under this fixed extra key, and the
                                    // outcome comes back to onActivityResult under
                                    // REQUEST_CODE_PAYMENT.
                                    intent.putExtra(
                                            "com.pingplusplus.android.PaymentActivity.CHARGE",
                                            mCharge);

                                    startActivityForResult(intent,
                                            REQUEST_CODE_PAYMENT);
                                }
                            } else {
                                Toast.makeText(MyWalletRecharge.this,
                                        jo.getString("exception"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply, or one missing success or data, ends here after
                            // the bar has already been cancelled.
                            Toast.makeText(MyWalletRecharge.this,
                                    "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        httpClient.cannelProgressBar();
                        Toast.makeText(MyWalletRecharge.this,
                                "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
