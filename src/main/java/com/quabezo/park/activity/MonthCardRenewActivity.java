/*
 * Lets the user renew a parking month card passed in through the launching Intent. The user picks
 * a count of months or one year, sees the price and the new end date, and pays either from the
 * account balance or through an external recharge. initViews binds the views, initDatas fills them
 * from the card and fetches the balance, and initListeners recomputes the shared totalPrice and
 * dateTo whenever the choice changes. Confirm either places and pays a goods order straight from
 * the balance, or first creates and pays a recharge order in a separate payment screen and places
 * the goods order when that screen reports success. Closing the success dialog finishes with
 * RESULT_OK.
 */
package com.quabezo.park.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.dialog.MonthCardRenewalSuccessDialog;
import com.quabezo.park.model.MonthCardModel;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.MyJson;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.net.User;
import com.yy.debug.YYToast;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYTextViewUtils;
import com.yy.view.YYNoDoubleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited tvTitle and sp; every request reads USER_ID and USER_PASSWORD from sp at
 * the moment it is sent.
 */
public class MonthCardRenewActivity extends BaseActivity {

    private TextView tvMonthCardType;
    private TextView tvMonthCardName;
    private TextView tvTimeLong;
    private TextView tvTimeValidity;
    private TextView tvMonthCardCarNumber;
    private TextView tvMonthCardRenew;
    private RadioGroup rgType;
    private TextView tvUnitPrice;
    private TextView tvNumberDivider;
    private LinearLayout layoutNumber;
    private ImageView ivNumberReduce;
    private ImageView ivNumberAdd;
    /**
     * The month count is held only in this view's text, and every handler reads it back with
     * Integer.parseInt, so the text must stay a plain integer.
     */
    private TextView tvNumber;
     private TextView tvTotal;
     private TextView tvConfirm;
     private RadioGroup rgPayType;
     private RadioButton rbPayTypeYuE;
     private RadioButton rbPayTypeWechat;

     /**
      * The card being renewed, read from the "monthCard" Serializable extra; initDatas
      * dereferences it at once, so the caller must supply it.
      */
     private MonthCardModel monthCard;
     private HttpClient httpClient;
     /**
      * Start of the validity range shown to the user; it is set once and never moved by the choice
      * handlers.
      */
     private YYDateUtils dateFrom;
     /**
      * Preview end date. Each change rebuilds it from monthCard.getTimeTo() instead of adjusting
      * it, because addOneSecond, addMonths and reduceOneSecond change it in place and repeated
      * edits would pile up.
      */
     private YYDateUtils dateTo;
     /**
      * Captured once in initDatas, so the remaining-days label always counts from when the screen
      * was opened, not from each tap.
      */
     private YYDateUtils dateNow;
     /**
      * Set only by getMyAccounts and 0.0 until that response arrives, so any balance check made
      * earlier passes only for a zero total.
      */
     private double userBalance;
     /**
      * Amount for the current choice, shared by the total label, the balance check, and the
      * recharge sum sent in addChargeOrder.
      */
     private double totalPrice;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_month_card_renew;
    }

    /**
     * Request code for the payment screen started in getCharge; onActivityResult ignores results
     * that carry any other code.
     */
    public static final int REQUEST_CODE_PAYMENT = 2;

    @Override
    protected void initViews() {
        tvMonthCardType = findViewById(R.id.tvMonthCardType);
        tvMonthCardName = findViewById(R.id.tvMonthCardName);
        tvTimeLong = findViewById(R.id.tvTimeLong);
        tvTimeValidity = findViewById(R.id.tvTimeValidity);
        tvMonthCardCarNumber = findViewById(R.id.tvMonthCardCarNumber);
        tvMonthCardRenew = findViewById(R.id.tvMonthCardRenew);
        rgType = findViewById(R.id.rgType);
        tvUnitPrice = findViewById(R.id.tvUnitPrice);
        tvNumberDivider = findViewById(R.id.tvNumberDivider);
        layoutNumber = findViewById(R.id.layoutNumber);
        ivNumberReduce = findViewById(R.id.ivNumberReduce);
        ivNumberAdd = findViewById(R.id.ivNumberAdd);
        tvNumber = findViewById(R.id.tvNumber);
        tvTotal = findViewById(R.id.tvTotal);
        tvConfirm = findViewById(R.id.tvConfirm);
        rgPayType = findViewById(R.id.rgPayType);
        rbPayTypeYuE = findViewById(R.id.rbPayTypeYuE);
        rbPayTypeWechat = findViewById(R.id.rbPayTypeWechat);
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("月卡续费");

        // The reduce button starts disabled because the count may not drop below 1; the add
        // handler turns it back on when the count reaches 2.
        tvMonthCardRenew.setVisibility(View.GONE);
        ivNumberReduce.setEnabled(false);
        ivNumberReduce.setClickable(false);

        monthCard = (MonthCardModel) getIntent().getSerializableExtra("monthCard");

        httpClient = new HttpClient(this);

        // A lot id of 0 marks a roadside card, and any other value a parking-lot card; the type
        // label follows that split.
        if (monthCard.getLotId() == 0) {
            tvMonthCardType.setText("路边");
        } else {
            tvMonthCardType.setText("停车场");
        }
        tvMonthCardCarNumber.setText(monthCard.getCarNumber());
        tvMonthCardName.setText(monthCard.getLotName());
        // Both ends are parsed with a second-precision pattern, so the card's time strings must
        // match yyyy-MM-dd HH:mm:ss.
        dateFrom = new YYDateUtils(monthCard.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
        dateNow = new YYDateUtils();

        // Stepping one second forward, adding the month and stepping back keeps an end-of-day
        // boundary. An end at 23:59:59 becomes the next midnight, the month is added to that
        // midnight, and the step back gives 23:59:59 just before the new boundary. This first
        // preview assumes one month, the same as the total set below.
        dateTo.addOneSecond();
        dateTo.addOneMonth();
        dateTo.reduceOneSecond();

        tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至" + dateTo.getDateToFormat("yyyy-MM-dd"));
        // Shows the whole days from dateNow to the new end, as computed by
        // YYDateUtils.formatDuringForDay.
        tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");
        tvUnitPrice.setText(YYStringUtils.formatRmb(monthCard.getMonthPrice()) + "元/月");

        // Starts at one month's price. For example, a monthly price of 150 shows 150 until the
        // type or count changes.
        totalPrice = monthCard.getMonthPrice();
        tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

        // Passing false only refreshes the balance and the balance option's state; true would also
        // place the goods order when the balance covers the total.
        getMyAccounts(false);
    }

    @Override
    protected void initListeners() {
        // Switching type recomputes unit price, total, end date and remaining days, then reruns
        // the balance check, because the new total may cross the balance.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {
                switch (checkId) {
                    case R.id.rbTypeMonth:
                        tvUnitPrice.setText(YYStringUtils.formatRmb(monthCard.getMonthPrice()) + "元/月");
                        tvNumberDivider.setVisibility(View.VISIBLE);
                        layoutNumber.setVisibility(View.VISIBLE);

                        // Monthly total is the monthly price times the current count: 150 times 3
                        // gives 450. Switching back from yearly keeps the earlier count, because
                        // the hidden count view keeps its text.
                        totalPrice = monthCard.getMonthPrice() * Integer.parseInt(tvNumber.getText().toString());
                        tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

                        dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
                        dateTo.addOneSecond();
                        dateTo.addMonths(Integer.parseInt(tvNumber.getText().toString()));
                        dateTo.reduceOneSecond();
                        tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至" + dateTo.getDateToFormat("yyyy-MM-dd"));
                        tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");
                        break;
                    // Yearly hides the count controls, charges the flat yearly price, and extends
                    // the end by 12 months with the same one-second shift.
                    case R.id.rbTypeYear:
                        tvUnitPrice.setText(YYStringUtils.formatRmb(monthCard.getYearPrice()) + "元/年");
                        tvNumberDivider.setVisibility(View.GONE);
                        layoutNumber.setVisibility(View.GONE);

                        totalPrice = monthCard.getYearPrice();
                        tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

                        dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
                        dateTo.addOneSecond();
                        dateTo.addMonths(12);
                        dateTo.reduceOneSecond();
                        tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至" + dateTo.getDateToFormat("yyyy-MM-dd"));
                        tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");
                        break;
                }
                // If the balance covers the total, the balance option is enabled with dark label
                // text. Otherwise it is greyed and disabled, after moving the selection to
                // rbPayTypeWechat if the balance option was checked, so a disabled option is not
                // left selected. For example, a balance of 200 against a total of 450 disables it.
                if (userBalance >= totalPrice) {
                    rbPayTypeYuE.setEnabled(true);
                    String t1 = YYTextViewUtils.strAddColor("余额支付", "#333333");
                    String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));
                } else {
                    if (rbPayTypeYuE.isChecked()) rbPayTypeWechat.setChecked(true);
                    rbPayTypeYuE.setEnabled(false);
                    String t1 = YYTextViewUtils.strAddColor("余额支付", "#999999");
                    String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));
                }
            }
        });

        // Decrements the count, then redoes the monthly total, end date and balance check the same
        // way as the monthly branch above.
        ivNumberReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = Integer.parseInt(tvNumber.getText().toString());

                num -= 1;
                tvNumber.setText(num + "");
                totalPrice = monthCard.getMonthPrice() * num;
                tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

                dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
                dateTo.addOneSecond();
                dateTo.addMonths(num);
                dateTo.reduceOneSecond();
                tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至" + dateTo.getDateToFormat("yyyy-MM-dd"));
                tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");

                if (userBalance >= totalPrice) {
                    rbPayTypeYuE.setEnabled(true);
                    String t1 = YYTextViewUtils.strAddColor("余额支付", "#333333");
                    String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));
                } else {
                    if (rbPayTypeYuE.isChecked()) rbPayTypeWechat.setChecked(true);
                    rbPayTypeYuE.setEnabled(false);
                    String t1 = YYTextViewUtils.strAddColor("余额支付", "#999999");
                    String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));
                }

                // Reaching 1 disables reduce so the count cannot go to 0. Stepping down to 10
                // re-enables add, which the add handler disables at 11, so the two buttons keep
                // the count within 1 to 11.
                if (num == 1) {
                    ivNumberReduce.setEnabled(false);
                    ivNumberReduce.setClickable(false);
                    ivNumberReduce.setBackgroundResource(R.drawable.shape_add_disable);
                    ivNumberReduce.setImageResource(R.mipmap.icon_reduce_disable);
                } else if (num == 10) {
                    ivNumberAdd.setEnabled(true);
                    ivNumberAdd.setClickable(true);
                    ivNumberAdd.setBackgroundResource(R.drawable.shape_add_enable);
                    ivNumberAdd.setImageResource(R.mipmap.icon_add_normal);
                }
            }
        });

        // Increments the count and redoes the monthly total, end date and balance check; a higher
        // total can disable the balance option mid-choice.
        ivNumberAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = Integer.parseInt(tvNumber.getText().toString());

                num += 1;
                tvNumber.setText(num + "");
                totalPrice = monthCard.getMonthPrice() * num;
                tvTotal.setText(YYStringUtils.formatRmb(totalPrice));

                dateTo = new YYDateUtils(monthCard.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
                dateTo.addOneSecond();
                dateTo.addMonths(num);
                dateTo.reduceOneSecond();
                tvTimeValidity.setText("有效期：" + dateFrom.getDateToFormat("yyyy-MM-dd") + "至" + dateTo.getDateToFormat("yyyy-MM-dd"));
                tvTimeLong.setText(YYDateUtils.formatDuringForDay(dateNow, dateTo) + "天");

                if (userBalance >= totalPrice) {
                    rbPayTypeYuE.setEnabled(true);
                    String t1 = YYTextViewUtils.strAddColor("余额支付", "#333333");
                    String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));
                } else {
                    if (rbPayTypeYuE.isChecked()) rbPayTypeWechat.setChecked(true);
                    rbPayTypeYuE.setEnabled(false);
                    String t1 = YYTextViewUtils.strAddColor("余额支付", "#999999");
                    String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));
                }

                // At 11 add is disabled, capping the count. At 2 reduce comes back on, undoing the
                // disable applied at 1.
                if (num == 11) {
                    ivNumberAdd.setEnabled(false);
                    ivNumberAdd.setClickable(false);
                    ivNumberAdd.setBackgroundResource(R.drawable.shape_add_disable);
                    ivNumberAdd.setImageResource(R.mipmap.icon_add_disable);
                } else if (num == 2) {
                    ivNumberReduce.setEnabled(true);
                    ivNumberReduce.setClickable(true);
                    ivNumberReduce.setBackgroundResource(R.drawable.shape_add_enable);
                    ivNumberReduce.setImageResource(R.mipmap.icon_reduce_normal);
                }
            }
        });

        // Routes by the checked payment button. The balance option goes straight to a goods order,
        // the other two go through a recharge first, and with nothing checked a toast asks the
        // user to choose.
        tvConfirm.setOnClickListener(new YYNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                switch (rgPayType.getCheckedRadioButtonId()) {
                    case R.id.rbPayTypeYuE:
                        addGoodsOrders();
                        break;
                    case R.id.rbPayTypeWechat:
                        addChargeOrder();
                        break;
                    case R.id.rbPayTypeAlipay:
                        addChargeOrder();
                        break;
                    default:
                        Toast.makeText(MonthCardRenewActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Fetches the account and reads the balance from the first element of data. The progress bar
     * is shown in onStart and cancelled on both success and failure.
     */
    private void getMyAccounts(final boolean autoPay) {
        NetworkFunction.getMyAccounts(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Cancelled before parsing, so every later branch, including the JSON error path,
                // leaves no progress bar behind.
                httpClient.cannelProgressBar();
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // org.json's getString turns a boolean true into "true", so the flag passes
                    // whether it arrives as a string or a boolean. A missing key throws and lands
                    // in the catch with the failure toast.
                    if (jo.getString("success").equals("true")) {
                        JSONObject dataItem = jo.getJSONArray("data").getJSONObject(0);
                        // optDouble yields NaN when balance is missing, and every comparison with
                        // NaN is false, so the balance option then ends up disabled.
                        userBalance = dataItem.optDouble("balance");

                        if (userBalance >= totalPrice) {
                            rbPayTypeYuE.setEnabled(true);
                            String t1 = YYTextViewUtils.strAddColor("余额支付", "#333333");
                            String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                            rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));

                            // Only reached with autoPay true, after the balance is known to cover
                            // totalPrice.
                            if (autoPay) addGoodsOrders();
                        } else {
                            if (rbPayTypeYuE.isChecked()) rbPayTypeWechat.setChecked(true);
                            rbPayTypeYuE.setEnabled(false);
                            String t1 = YYTextViewUtils.strAddColor("余额支付", "#999999");
                            String t2 = YYTextViewUtils.strAddColor("(余额：" + YYStringUtils.formatRmb(userBalance) + "元)", "#999999");
                            rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(t1 + t2));

                        }

                    } else {
                        YYToast.show(MonthCardRenewActivity.this, "余额获取失败");
                    }
                } catch (JSONException e) {
                    YYToast.show(MonthCardRenewActivity.this, "余额获取失败");
                }
            }

            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                httpClient.cannelProgressBar();
                YYToast.show(MonthCardRenewActivity.this, "余额获取失败");
            }
        });
    }

     /**
      * Places an order for the renewal, then pays it from the balance: type 2 with the chosen
      * count for monthly, type 3 with 12 for yearly. The progress bar shown in onStart stays up on
      * success, because payGoodsOrders, whose onStart does nothing, carries on under it and
      * cancels it.
      */
     private void addGoodsOrders() {
         int type;
         int num;

         // Any type other than the monthly button, including none checked, is sent as the yearly
         // order.
         if (rgType.getCheckedRadioButtonId() == R.id.rbTypeMonth) {
             type = 2;
             num = Integer.parseInt(tvNumber.getText().toString());
         } else {
             type = 3;
             num = 12;
         }
         NetworkFunction.addGoodsOrders(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),
                 monthCard.getId(), type, num, new RequestCallBack<String>() {
             @Override
             public void onLoading(long total, long current, boolean isUploading) {

             }

             @Override
             public void onSuccess(ResponseInfo<String> responseInfo) {
                 try {
                     JSONObject jo = new JSONObject(responseInfo.result);
                     if (jo.getString("success").equals("true")) {
                         JSONObject dataItem = jo.getJSONArray("data").getJSONObject(0);

                         // optInt gives 0 when id is missing, and that 0 is still passed to
                         // payGoodsOrders.
                         payGoodsOrders(dataItem.optInt("id"));
                     } else {
                         httpClient.cannelProgressBar();

                         // Shows the server's exception text as is; if that key is absent,
                         // getString throws and the generic failure toast is shown instead.
                         YYToast.show(MonthCardRenewActivity.this, jo.getString("exception"));
                     }
                 } catch (JSONException e) {
                     httpClient.cannelProgressBar();

                     YYToast.show(MonthCardRenewActivity.this, "网络请求失败");
                 }
             }

             @Override
             public void onStart() {
                 httpClient.showProgressBar();
             }

             @Override
             public void onFailure(HttpException e, String s) {
                 httpClient.cannelProgressBar();

                 YYToast.show(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置");
             }
         });
    }

    /**
     * Pays the goods order with the given id, then shows the success dialog; every exit path
     * cancels the progress bar that addGoodsOrders left open.
     */
    private void payGoodsOrders(int id) {
        NetworkFunction.payGoodsOrders(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""),
                id, new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            if (jo.getString("success").equals("true")) {
                                httpClient.cannelProgressBar();
                                JSONObject dataItem = jo.getJSONArray("data").getJSONObject(0);
                                // Prefixes the remark's start and every part after a "~" with 20,
                                // joined by 至. A remark A~B becomes 20A至20B, which turns two-digit
                                // years into four-digit ones.
                                String remark = ("20" + dataItem.optString("remark")).replace("~", "至20");

                                MonthCardRenewalSuccessDialog renewalSuccessDialog = new MonthCardRenewalSuccessDialog();
                                renewalSuccessDialog.builder(MonthCardRenewActivity.this);
                                // Outside touches and back are blocked, so the only way out is the
                                // acknowledge callback, which returns RESULT_OK to the caller and
                                // finishes.
                                renewalSuccessDialog.setCanceledOnTouchOutside(false);
                                renewalSuccessDialog.forbidBack(true);
                                renewalSuccessDialog.setRenewalSuccessKnowListener(new MonthCardRenewalSuccessDialog.RenewalSuccessKnowListener() {
                                    @Override
                                    public void onKnow() {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                                renewalSuccessDialog.show(monthCard.getCarNumber(), remark);

                            } else {
                                httpClient.cannelProgressBar();

                                YYToast.show(MonthCardRenewActivity.this, jo.getString("exception"));
                            }
                        } catch (JSONException e) {
                            httpClient.cannelProgressBar();

                            YYToast.show(MonthCardRenewActivity.this, "网络请求失败");
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        httpClient.cannelProgressBar();

                        YYToast.show(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置");
                    }
                });
    }

    /**
     * Builds the recharge request by hand. A MyJson with the stored user and a one-element data
     * list holding the sum is serialized by Gson into _json, sent with opt=add and
     * hdr=RechargeOrder. The sum is the full totalPrice, not the shortfall against the balance.
     */
    private void addChargeOrder() {
        User user = new User();
        user.setId(sp.getData("USER_ID", 0));
        user.setPwd(sp.getData("USER_PASSWORD", ""));

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("sum", totalPrice);

        ArrayList<Object> listData = new ArrayList<>();
        listData.add(dataMap);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(listData);

        Gson gson = new Gson();
        String _json = gson.toJson(myJson);

        HashMap<String, Object> _param = new HashMap<>();
        _param.put("opt", "add");
        _param.put("hdr", "RechargeOrder");
        _param.put("_json", _json);

        httpClient.sendRequest(0, _param, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getString("success").equals("true")) {
                        JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
                        // The pay type follows whichever button is checked when the response
                        // arrives: 2 for rbPayTypeWechat, 1 for rbPayTypeAlipay. The progress bar
                        // stays up into getCharge, which cancels it.
                        switch (rgPayType.getCheckedRadioButtonId()) {
                            case R.id.rbPayTypeWechat:
                                getCharge("", 2, joPark.optInt("id"));
                                break;
                            case R.id.rbPayTypeAlipay:
                                getCharge("", 1, joPark.optInt("id"));
                                break;
                        }
                    } else {
                        httpClient.cannelProgressBar();

                        Toast.makeText(MonthCardRenewActivity.this, jo.getString("exception"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    httpClient.cannelProgressBar();
                    Toast.makeText(MonthCardRenewActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                httpClient.cannelProgressBar();
                Toast.makeText(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to pay the recharge order, sending opt=pay with an empty payAccount, the pay
     * type and the order id. The first data element is handed on, re-serialized as a JSON string,
     * to the payment screen.
     */
    private void getCharge(String payAccount, int payType, int chargeOrderId) {
         User user = new User();
         user.setId(sp.getData("USER_ID", 0));
         user.setPwd(sp.getData("USER_PASSWORD", ""));

         HashMap<String, Object> dataMap = new HashMap<>();
         dataMap.put("payAccount", payAccount);
         dataMap.put("payType", payType);
         dataMap.put("id", chargeOrderId);

         ArrayList<Object> listData = new ArrayList<>();
         listData.add(dataMap);

         MyJson myJson = new MyJson();
         myJson.setUser(user);
         myJson.setData(listData);

         Gson gson = new Gson();
         String _json = gson.toJson(myJson);

         HashMap<String, Object> _param = new HashMap<>();
         _param.put("opt", "pay");
         _param.put("hdr", "RechargeOrder");
         _param.put("_json", _json);

         httpClient.sendRequest(1, _param, new RequestCallBack<String>() {
             @Override
             public void onStart() {

             }

             @Override
             public void onLoading(long total, long current, boolean isUploading) {

             }

             @Override
             public void onSuccess(ResponseInfo<String> responseInfo) {
                 // Cancelled first, so no response path leaves the bar from addChargeOrder
                 // showing.
                 httpClient.cannelProgressBar();
                 try {
                     JSONObject jo = new JSONObject(responseInfo.result);
                     if (jo.getString("success").equals("true")) {
                         JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
                         String charge = joPark.toString();
                         if (charge == null) {
                             Toast.makeText(MonthCardRenewActivity.this, "URL无法获取charge", Toast.LENGTH_SHORT).show();
                         } else {
                             Intent intent = new Intent();
                             String packageName = getPackageName();
                             // The payment screen is addressed as this app's package name plus
                             // .wxapi.WXPayEntryActivity, with the charge JSON under the extra key
                             // given here. Its outcome returns through onActivityResult under
                             // REQUEST_CODE_PAYMENT.
                             ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                             intent.setComponent(componentName);
                             intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                             startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                         }
                     } else {
                         Toast.makeText(MonthCardRenewActivity.this, jo.getString("exception"),
                                 Toast.LENGTH_SHORT).show();
                     }
                 } catch (JSONException e) {
                     Toast.makeText(MonthCardRenewActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                 }
             }

             @Override
             public void onFailure(HttpException e, String s) {
                 httpClient.cannelProgressBar();
                 Toast.makeText(MonthCardRenewActivity.this, "当前网络异常,请检查网络设置",
                         Toast.LENGTH_SHORT).show();
             }
         });
    }

     /**
      * Handles only a RESULT_OK return for the payment request code; other codes and results are
      * ignored silently.
      */
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         if (requestCode == REQUEST_CODE_PAYMENT) {
             if (resultCode == RESULT_OK) {
                 String result = data.getExtras().getString("pay_result");
                 String errorMsg = data.getExtras().getString("error_msg");
                 // A successful recharge places the goods order, which then pays from the balance
                 // the recharge just topped up.
                 if (result.equals("success")) {
                     addGoodsOrders();
                 }
                 //if failed.
                 else {
                     // A wx_app_not_installed error gets a prompt to install the app; any other
                     // failure shows a generic recharge-failed toast.
                     if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("wx_app_not_installed")) {
                         Toast.makeText(MonthCardRenewActivity.this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                     } else {
                         Toast.makeText(MonthCardRenewActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                     }
                 }
             }
         }
     }
 }
