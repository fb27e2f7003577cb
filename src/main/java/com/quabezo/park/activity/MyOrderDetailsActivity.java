/*
 * Shows one parking order and, while its status is 1, lets the user pay it with an optional
 * voucher and one of three pay types. The order comes either whole from the launching intent or as
 * an id that getOrders fetches; setViews then draws either the payable layout or the paid summary
 * from the shared orders field. updatePayTypeState recomputes the amount due, the enabled pay
 * types and the button label from orders, voucherId, voucherPrice and userBalance, and runs again
 * whenever any of them changes. Pressing pay goes through useVoucher first when a voucher is
 * chosen, then getCharge. A successful payment refetches the order, and paymentSuccess is handed
 * back to the caller on exit.
 */
package com.quabezo.park.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.quabezo.park.R;
import com.quabezo.park.model.Orders;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYDoubleUtils;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYTextViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailsActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell the voucher picker's reply from the payment
     * screen's reply.
     */
    private final static int REQUEST_CODE_VOUCHER = 1;
    private final static int REQUEST_CODE_PAYMENT = 2;

    private HttpClient httpClient;
    /**
     * Starts true so the first payable render fetches the balance; set false after a payment or
     * voucher use so later setViews calls skip that fetch.
     */
    private boolean needGetMyAccounts = true;
    private Orders orders;
    /**
     * Stays 0 until getMyAccounts answers, so until then the balance option is enabled only when
     * the amount due rounds to 0 or less.
     */
    private double userBalance;
    /**
     * 0 means no voucher is chosen; the pay button and updatePayTypeState branch on this value.
     */
    private int voucherId;
    /**
     * Face value of the chosen voucher as returned by the picker, compared against the order total
     * to decide whether anything is left to pay.
     */
    private double voucherPrice;
    /**
     * Set once a voucher use or a payment succeeds and returned to the caller through both back
     * paths.
     */
    private boolean paymentSuccess;
    /**
     * Holds the first record of the last successful getOrders response; the other request methods
     * parse into locals of the same name instead.
     */
    private JSONObject joPark;

    private LinearLayout layoutPayParent, layoutTicket, layoutPaySum, layoutPayType, layoutDiscountAmount;
    private TextView tvAddress, tvTimeFrom, tvTimeTo, tvDuration, tvTotalSum;
    private TextView tvTicket, tvDiscountAmount, tvPaySum, tvPayType, btnPay, tvUnpayTitle;
    private RadioButton rbPayTypeWechat, rbPayTypeAlipay, rbPayTypeYuE;
    private RadioGroup rgPayType;

    @Override
    protected int setLayoutId() {
        return R.layout.my_order_details;
    }

    @Override
    protected void initViews() {
        //支付
        btnPay = (TextView) findViewById(R.id.btnPay);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvTimeFrom = (TextView) findViewById(R.id.tvTimeFrom);
        tvTimeTo = (TextView) findViewById(R.id.tvTimeTo);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvTotalSum = (TextView) findViewById(R.id.tvTotalSum);
        tvTicket = (TextView) findViewById(R.id.tvTicket);
        layoutPaySum = (LinearLayout) findViewById(R.id.layoutPaySum);
        tvUnpayTitle = (TextView) findViewById(R.id.tvUnpayTitle);
        layoutPayParent = (LinearLayout) findViewById(R.id.layoutPayParent);
        layoutTicket = (LinearLayout) findViewById(R.id.layoutTicket);
        tvPaySum = (TextView) findViewById(R.id.tvPaySum);
        rgPayType = (RadioGroup) findViewById(R.id.rgPayType);
        rbPayTypeWechat = (RadioButton) findViewById(R.id.rbPayTypeWechat);
        rbPayTypeAlipay = (RadioButton) findViewById(R.id.rbPayTypeAlipay);
        rbPayTypeYuE = (RadioButton) findViewById(R.id.rbPayTypeYuE);
        layoutPayType = (LinearLayout) findViewById(R.id.layoutPayType);
        tvPayType = (TextView) findViewById(R.id.tvPayType);
        layoutDiscountAmount = (LinearLayout) findViewById(R.id.layoutDiscountAmount);
        tvDiscountAmount = (TextView) findViewById(R.id.tvDiscountAmount);

    }

    @Override
    protected void initDatas() {
        // The shared client whose progress bar getOrders cancels; the other request methods build
        // their own clients.
        httpClient = new HttpClient(this);

        tvTitle.setText("账单详情");
        // Replaced by the serialized order in the flag 0 branch; otherwise this empty order only
        // carries the id into getOrders.
        orders = new Orders();
        Intent intent = getIntent();
        // A missing flag reads as 0, so the screen expects a full Orders under "orderInfo" and
        // renders it without a request; any other flag fetches by the "id" extra.
        if ((intent.getIntExtra("flag", 0)) == 0) {
            orders = (Orders) intent.getSerializableExtra("orderInfo");
            setViews();
        } else {
            orders.setId(intent.getIntExtra("id", 0));
            getOrders();
        }
    }

    /**
     * Always reports RESULT_OK, with paymentSuccess telling the caller whether anything was paid
     * here; ivBack does the same before finishing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("paymentSuccess", paymentSuccess);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void initListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("paymentSuccess", paymentSuccess);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Opens the voucher picker with the current voucherId so it can mark the selection;
        // setViews disables this view once the order already carries a coupon.
        tvTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyOrderDetailsActivity.this, MyParkingVoucherActivity.class);
                intent.putExtra("selectVoucher", true);
                intent.putExtra("orderId", orders.getId());
                intent.putExtra("voucherId", voucherId);
                startActivityForResult(intent, REQUEST_CODE_VOUCHER);
            }
        });
        // With a voucher chosen, the voucher is applied first and useVoucher then starts the
        // charge itself; without one, the checked radio button picks the payType code: 6 for
        // rbPayTypeYuE, 2 for rbPayTypeWechat, 1 for rbPayTypeAlipay.
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //判断是否选择优惠券
                if (voucherId != 0) {
                    //使用优惠券支付
                    useVoucher();
                } else {
                    switch (rgPayType.getCheckedRadioButtonId()) {
                        case R.id.rbPayTypeYuE:
                            // 余额支付
                            getCharge("", 6);
                            break;
                        case R.id.rbPayTypeWechat:
                            // 获取ping++ charge
                            getCharge("", 2);
                            break;
                        case R.id.rbPayTypeAlipay:
                            // 获取ping++ charge
                            getCharge("", 1);
                            break;
                        // Reached when no radio button is checked, which updatePayTypeState allows
                        // whenever the balance option is disabled and the user has not picked
                        // another.
                        default:
                            Toast.makeText(MyOrderDetailsActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies that are not RESULT_OK, such as a cancelled picker, leave the voucher and
        // payment state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_VOUCHER:
                    // Reached from the tvTicket listener. A returned voucherId of 0 puts the screen
                    // back into the no-voucher state.
                    voucherId = data.getIntExtra("voucherId", 0);
                    voucherPrice = data.getDoubleExtra("voucherPrice", 0);
                    updatePayTypeState();
                    break;
                case REQUEST_CODE_PAYMENT:
                    // The payment screen started by getCharge answers with a "pay_result" string
                    // and an "error_msg" string; this code expects both extras to be present.
                    String result = data.getExtras().getString("pay_result");
                    String errorMsg = data.getExtras().getString("error_msg");
                    // The progress bar shown here is closed by getOrders once the refetch returns;
                    // the balance fetch is suppressed because the refreshed order will no longer
                    // be payable if the server recorded the payment.
                    if (result.equals("success")) {
                        httpClient.showProgressBar();
                        paymentSuccess = true;
                        needGetMyAccounts = false;
                        // Waits 3000 ms before refetching the order, on a Handler bound to the
                        // main thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                getOrders();
                            }
                        }, 3000);
                    } else {
                        // Only this one error code gets a message; any other failed or cancelled
                        // result returns silently.
                        if (errorMsg.equals("wx_app_not_installed")) {
                            Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the order from the orders field; getOrders and initDatas call it, and it must run
     * after orders holds a status, times and sums.
     */
    private void setViews() {
        tvUnpayTitle.setText(orders.getCarNumber());
        tvAddress.setText(orders.getLotName());
        // Both times must match the pattern "yyyy-MM-dd HH:mm:ss", and are shown as month, "月",
        // day, "日 " and the clock time.
        YYDateUtils dateFrom = new YYDateUtils(orders.getTimeFrom(), "yyyy-MM-dd HH:mm:ss");
        YYDateUtils dateTo = new YYDateUtils(orders.getTimeTo(), "yyyy-MM-dd HH:mm:ss");
        tvTimeFrom.setText(dateFrom.getMonth() + "月" + dateFrom.getDayToMonth() + "日 " + dateFrom.getDateToFormat("HH:mm:ss"));
        tvTimeTo.setText(dateTo.getMonth() + "月" + dateTo.getDayToMonth() + "日 " + dateTo.getDateToFormat("HH:mm:ss"));
        tvDuration.setText(orders.getDuration());
        tvTotalSum.setText(YYStringUtils.formatRmb(orders.getTotalSum()) + "元");
        // status: 1:待支付
        if (orders.getStatus() == 1) {
            // Payable layout: the paid-summary rows are hidden and the pay section and button are
            // shown.
            tvTitle.setText("支付停车费");
            layoutDiscountAmount.setVisibility(View.GONE);
            layoutPaySum.setVisibility(View.GONE);
            layoutPayType.setVisibility(View.GONE);
            layoutPayParent.setVisibility(View.VISIBLE);
            btnPay.setVisibility(View.VISIBLE);
            // An order that already carries a coupon locks the voucher picker and shows that
            // deduction; otherwise the picker is offered with an arrow.
            if (orders.getCouponsSum() == 0) {
                String text = YYTextViewUtils.strAddColor("请选择", "#333333");
                tvTicket.setText(YYTextViewUtils.strToSpanned(text));
                YYTextViewUtils.setDrawableRight(tvTicket, R.mipmap.ic_arrow_right);
            } else {
                tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getCouponsSum()) + "元");
                YYTextViewUtils.setDrawableNull(tvTicket);
                tvTicket.setEnabled(false);
                tvTicket.setClickable(false);
            }
            // Runs before the balance request returns, so the pay types are first drawn with
            // userBalance 0 and drawn again by getMyAccounts.
            updatePayTypeState();
            if (needGetMyAccounts) {
                getMyAccounts();
            }
        } else {
            // Paid summary: the pay section is hidden and the coupon, discount, paid sum and pay
            // type rows are filled from the order.
            tvTitle.setText("账单详情");
            layoutDiscountAmount.setVisibility(View.VISIBLE);
            layoutPaySum.setVisibility(View.VISIBLE);
            layoutPayType.setVisibility(View.VISIBLE);
            layoutPayParent.setVisibility(View.GONE);
            btnPay.setVisibility(View.GONE);
            tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getCouponsSum()) + "元");
            YYTextViewUtils.setDrawableNull(tvTicket);
            tvTicket.setEnabled(false);
            tvTicket.setClickable(false);
            // The discount row is what remains after coupon and payment; for totalSum 20,
            // couponsSum 5 and paySum 12 it shows "-" plus formatRmb(3).
            tvDiscountAmount.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum() - orders.getCouponsSum() - orders.getPaySum()) + "元");
            tvPaySum.setText(YYStringUtils.formatRmb(orders.getPaySum()) + "元");
            tvPayType.setText(orders.getPayType());
        }
    }

    /**
     * Recomputes what the pay section shows from voucherId, voucherPrice, userBalance and the
     * order's sums and discount ratio; voucherId 0 bases the amount on couponsSum, any other value
     * bases it on voucherPrice.
     */
    private void updatePayTypeState() {
        // 判断余额支付是否可用
        if (voucherId == 0) {
            // A cleared voucher gives back the pay types and the ticket prompt it took away.
            rbPayTypeWechat.setEnabled(true);
            rbPayTypeAlipay.setEnabled(true);
            if (orders.getCouponsSum() == 0) {
                tvTicket.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("请选择", "#333333")));
            }
            // Amount due is (totalSum − couponsSum) × discountPro rounded to 2 places; for 20, 0
            // and 0.8 that is 16.00, so a balance of 15 disables the option and 16 enables and
            // checks it.
            if (userBalance >= YYDoubleUtils.round(YYDoubleUtils.multiply(YYDoubleUtils.subtract(orders.getTotalSum(), orders.getCouponsSum()), orders.getDiscountPro()), 2)) {
                String text1 = YYTextViewUtils.strAddColor("余额支付(余额", "#333333");
                String text2 = YYTextViewUtils.strAddColor(" " + YYStringUtils.formatRmb(userBalance) + " ", "#48b4ff");
                String text3 = YYTextViewUtils.strAddColor("元)", "#333333");
                rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(text1 + text2 + text3));
                rbPayTypeYuE.setEnabled(true);
                rbPayTypeYuE.setChecked(true);
            } else {
                String text1 = YYTextViewUtils.strAddColor("余额支付(余额", "#999999");
                String text2 = YYTextViewUtils.strAddColor(" " + YYStringUtils.formatRmb(userBalance) + " ", "#999999");
                String text3 = YYTextViewUtils.strAddColor("元)", "#999999");
                rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(text1 + text2 + text3));
                rbPayTypeYuE.setEnabled(false);
            }
            // 无折扣
            if (orders.getDiscountPro() == 1) {
                // discountPro of exactly 1 means no discount, so the label carries only the
                // amount, all at 20 dp.
                Spannable sp = new SpannableString("确认支付" + YYStringUtils.formatRmb(orders.getTotalSum() - orders.getCouponsSum()) + "元");
                sp.setSpan(new AbsoluteSizeSpan(20, true), 0, sp.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnPay.setText(sp);
            } else {// 有折扣
                // The amount is computed here without the 2-place rounding used for the balance
                // check; formatRmb does the display formatting.
                String text1 = "确认支付" + YYStringUtils.formatRmb((orders.getTotalSum() - orders.getCouponsSum()) * orders.getDiscountPro()) + "元";
                // The ratio is shown times ten with trailing zeros removed, so 0.8 becomes "8" and
                // 0.85 becomes "8.5" before "折优惠".
                String text2 = "（" + YYStringUtils.formatDoubleWithRemoveEndZero(YYDoubleUtils.multiply(orders.getDiscountPro(), 10)) + "折优惠）";
                Spannable sp = new SpannableString(text1 + text2);
                // The amount part is sized at 20 dp and the discount note after it at 12 dp; both
                // spans use text1.length() as the split point.
                sp.setSpan(new AbsoluteSizeSpan(20, true), 0, text1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(12, true), text1.length(), sp.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnPay.setText(sp);
            }
        } else {
            // A chosen voucher colours the ticket text, and the branches below decide whether
            // anything is left to pay.
            tvTicket.setTextColor(Color.parseColor("#f75e46"));
            //抵价为0
            if (voucherPrice == 0) {
                // A voucher price of 0 is treated as covering the whole order, so the full total
                // is shown as the deduction, every pay type is disabled and the button shows no
                // amount.
                tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum()) + "元");
                rbPayTypeWechat.setEnabled(false);
                rbPayTypeAlipay.setEnabled(false);
                rbPayTypeYuE.setEnabled(false);
                rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("余额支付(余额 " + YYStringUtils.formatRmb(userBalance) + " 元)", "#999999")));
                Spannable sp = new SpannableString("确认支付");
                sp.setSpan(new AbsoluteSizeSpan(20, true), 0, sp.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnPay.setText(sp);
            } else if (voucherPrice >= orders.getTotalSum()) {
                tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum()) + "元");
                rbPayTypeWechat.setEnabled(false);
                rbPayTypeAlipay.setEnabled(false);
                rbPayTypeYuE.setEnabled(false);
                rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("余额支付(余额 " + YYStringUtils.formatRmb(userBalance) + " 元)", "#999999")));
                Spannable sp = new SpannableString("确认支付");
                sp.setSpan(new AbsoluteSizeSpan(20, true), 0, sp.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                btnPay.setText(sp);
            } else {
                // A partial voucher: for total 20 and voucher 5 with discountPro 1 the button asks
                // for formatRmb(15), and the balance option needs at least 15.00.
                tvTicket.setText("-" + YYStringUtils.formatRmb(voucherPrice) + "元");
                //判断是否显示可以修改
                rbPayTypeWechat.setEnabled(true);
                rbPayTypeAlipay.setEnabled(true);
                // 判断余额支付是否可用
                if (userBalance >= YYDoubleUtils.round(YYDoubleUtils.multiply(YYDoubleUtils.subtract(orders.getTotalSum(), voucherPrice), orders.getDiscountPro()), 2)) {
                    // Unlike the no-voucher branch, enabling the balance option here does not
                    // check it, so the previous radio selection stays.
                    rbPayTypeYuE.setEnabled(true);
                    String text1 = YYTextViewUtils.strAddColor("余额支付(余额", "#333333");
                    String text2 = YYTextViewUtils.strAddColor(" " + YYStringUtils.formatRmb(userBalance) + " ", "#48b4ff");
                    String text3 = YYTextViewUtils.strAddColor("元)", "#333333");
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(text1 + text2 + text3));
                } else {
                    rbPayTypeYuE.setEnabled(false);
                    rbPayTypeYuE.setText(YYTextViewUtils.strToSpanned(YYTextViewUtils.strAddColor("余额支付(余额 " + YYStringUtils.formatRmb(userBalance) + " 元)", "#999999")));
                }
                // 无折扣
                if (orders.getDiscountPro() == 1) {
                    Spannable sp = new SpannableString("确认支付" + YYStringUtils.formatRmb(orders.getTotalSum() - voucherPrice) + "元");
                    sp.setSpan(new AbsoluteSizeSpan(20, true), 0, sp.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    btnPay.setText(sp);
                } else {
                    // 有折扣
                    String text1 = "确认支付" + YYStringUtils.formatRmb((orders.getTotalSum() - voucherPrice) * orders.getDiscountPro()) + "元";
                    // Same ratio label as the no-voucher branch, applied to totalSum −
                    // voucherPrice.
                    String text2 = "（" + YYStringUtils.formatDoubleWithRemoveEndZero(YYDoubleUtils.multiply(orders.getDiscountPro(), 10)) + "折优惠）";
                    Spannable sp = new SpannableString(text1 + text2);
                    sp.setSpan(new AbsoluteSizeSpan(20, true), 0, text1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sp.setSpan(new AbsoluteSizeSpan(12, true), text1.length(), sp.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    btnPay.setText(sp);
                }
            }
        }
    }

    /**
     * Fetches the order by orders.getId() through the shared client and, on a "true" success flag,
     * overwrites the order from the first data record before redrawing.
     */
    private void getOrders() {
        NetworkFunction.getOrderDetail(httpClient, orders.getId(), new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Cancelled on both outcomes; the shared client's progress bar is shown only by
                // the payment-success path in onActivityResult.
                httpClient.cannelProgressBar();
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getString("success").equals("true")) {
                        JSONArray data = jo.getJSONArray("data");
                        joPark = data.getJSONObject(0);
                        orders.setUserName(joPark.optString("userId.userName"));
                        orders.setOrderNumber(joPark.optString("orderNumber"));
                        orders.setOrderTime(joPark.optString("orderTime"));
                        orders.setTotalSum((float) joPark.optDouble("totalSum", 0));
                        orders.setPaySum((float) joPark.optDouble("paySum", 0));
                        // Keys are read with their dotted names as flat keys; getInt on
                        // "status.id" and "lotId.id" throws JSONException when either is missing,
                        // which skips setViews.
                        orders.setStatus(joPark.getInt("status.id"));
                        orders.setStatusName(joPark.optString("status.statusName"));
                        orders.setLotId(joPark.getInt("lotId.id"));
                        orders.setLotName(joPark.optString("lotId.name"));
                        orders.setCodeText(joPark.optString("spacesId.codeText"));
                        orders.setTimeFrom(joPark.optString("timeFrom"));
                        orders.setTimeTo(joPark.optString("timeTo"));
                        orders.setDuration(joPark.optString("timeText"));
                        orders.setCouponsSum((float) joPark.optDouble("couponsSum", 0));
                        orders.setCouponsName(joPark.optString("couponsName"));
                        orders.setPayTypeid(joPark.optInt("payTypeid"));
                        orders.setCarNumber(joPark.optString("carNumber"));
                        orders.setPayType(joPark.optString("payTypepayType"));
                        // Read without a fallback value, unlike the sums above, which fall back to
                        // 0.
                        orders.setDiscountPro(joPark.optDouble("lotIddiscountPro"));
                        // setViews then reads needGetMyAccounts to decide whether to fetch the
                        // balance again.
                        setViews();
                    } else {
                        // A non-"true" success flag shows the server's "exception" text and leaves
                        // the screen as it was.
                        Toast.makeText(MyOrderDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the screen keeps its previous state
                    // with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                Toast.makeText(MyOrderDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the account balance with the stored user id and password; only a "true" response
     * changes anything, and every failure is ignored.
     */
    private void getMyAccounts() {
        HttpClient httpClient = new HttpClient(this);
        NetworkFunction.getMyAccounts(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getString("success").equals("true")) {
                        JSONArray data = jo.getJSONArray("data");
                        JSONObject joPark = data.getJSONObject(0);
                        // Without a "balance" key optDouble returns NaN, and every >= comparison
                        // in updatePayTypeState is then false, disabling the balance option.
                        userBalance = joPark.optDouble("balance");
                        updatePayTypeState();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Applies voucherId to the order on the server, then either continues to a charge or shows the
     * paid summary, depending on the status the server returns.
     */
    private void useVoucher() {
        HttpClient httpClient = new HttpClient(this);
        NetworkFunction.useVoucher(httpClient,
                sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""),
                orders.getId(),
                voucherId,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // This client is local, so only the progress bar shown in onStart is
                        // cancelled here.
                        httpClient.cannelProgressBar();
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            LogUtils.e(jo.toString());
                            // The order fields are parsed the same way as in getOrders, so both
                            // readers must change together if the response layout changes.
                            if (jo.getString("success").equals("true")) {
                                JSONArray data = jo.getJSONArray("data");
                                JSONObject joPark = data.getJSONObject(0);
                                orders.setUserName(joPark.optString("userId.userName"));
                                orders.setOrderNumber(joPark.optString("orderNumber"));
                                orders.setOrderTime(joPark.optString("orderTime"));
                                orders.setTotalSum((float) joPark.optDouble("totalSum", 0));
                                orders.setPaySum((float) joPark.optDouble("paySum", 0));
                                orders.setStatus(joPark.getInt("status.id"));
                                orders.setStatusName(joPark.optString("status.statusName"));
                                orders.setLotId(joPark.getInt("lotId.id"));
                                orders.setLotName(joPark.optString("lotId.name"));
                                orders.setCodeText(joPark.optString("spacesId.codeText"));
                                orders.setTimeFrom(joPark.optString("timeFrom"));
                                orders.setTimeTo(joPark.optString("timeTo"));
                                orders.setDuration(joPark.optString("timeText"));
                                orders.setCouponsSum((float) joPark.optDouble("couponsSum", 0));
                                orders.setCouponsName(joPark.optString("couponsName"));
                                orders.setPayTypeid(joPark.optInt("payTypeid"));
                                orders.setCarNumber(joPark.optString("carNumber"));
                                orders.setPayType(joPark.optString("payTypepayType"));
                                orders.setDiscountPro(joPark.optDouble("lotIddiscountPro"));
                                // Clearing voucherId keeps a second press of pay from using the
                                // same voucher again, and the ticket view is locked because the
                                // coupon now belongs to the order.
                                voucherId = 0;
                                // Set even if a charge still has to follow, so the caller hears of
                                // the change when the user leaves before paying the rest.
                                paymentSuccess = true;
                                YYTextViewUtils.setDrawableNull(tvTicket);
                                tvTicket.setEnabled(false);
                                tvTicket.setClickable(false);
                                needGetMyAccounts = false;
                                // status: 1:待支付
                                if (orders.getStatus() == 1) {
                                    // A status still at 1 means money is left to pay, so a charge
                                    // starts with whichever pay type is checked.
                                    switch (rgPayType.getCheckedRadioButtonId()) {
                                        case R.id.rbPayTypeYuE:
                                            // 余额支付
                                            getCharge("", 6);
                                            break;
                                        case R.id.rbPayTypeWechat:
                                            // 获取ping++ charge
                                            getCharge("", 2);
                                            break;
                                        case R.id.rbPayTypeAlipay:
                                            // 获取ping++ charge
                                            getCharge("", 1);
                                            break;
                                        // With no pay type checked the voucher stays applied and
                                        // no charge starts; a later press of pay sees voucherId 0
                                        // and goes straight to getCharge.
                                        default:
                                            break;
                                    }
                                } else {
                                    // Draws the same paid summary as the else branch of setViews,
                                    // without calling it, so no balance request is made.
                                    tvTitle.setText("账单详情");
                                    layoutDiscountAmount.setVisibility(View.VISIBLE);
                                    layoutPaySum.setVisibility(View.VISIBLE);
                                    layoutPayType.setVisibility(View.VISIBLE);
                                    layoutPayParent.setVisibility(View.GONE);
                                    btnPay.setVisibility(View.GONE);
                                    tvTicket.setText("-" + YYStringUtils.formatRmb(orders.getCouponsSum()) + "元");
                                    YYTextViewUtils.setDrawableNull(tvTicket);
                                    tvTicket.setEnabled(false);
                                    tvTicket.setClickable(false);
                                    tvDiscountAmount.setText("-" + YYStringUtils.formatRmb(orders.getTotalSum() - orders.getCouponsSum() - orders.getPaySum()) + "元");
                                    tvPaySum.setText(YYStringUtils.formatRmb(orders.getPaySum()) + "元");
                                    tvPayType.setText(orders.getPayType());
                                }
                            } else {
                                // On a non-"true" flag voucherId is kept, so the next press of pay
                                // tries the voucher again.
                                Toast.makeText(MyOrderDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Also reached when "status.id" or "lotId.id" is missing from a
                            // successful response.
                            Toast.makeText(MyOrderDetailsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        httpClient.showProgressBar();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        httpClient.cannelProgressBar();
                        Toast.makeText(MyOrderDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Asks the server to pay the order with the given payType code; callers shown always pass an
     * empty payAccount.
     */
    private void getCharge(String payAccount, final int payType) {
        HttpClient httpClient = new HttpClient(this);
        NetworkFunction.payOrder(httpClient,
                sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""),
                payAccount,
                payType,
                orders.getId(), new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        httpClient.cannelProgressBar();
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            if (jo.getString("success").equals("true")) {
                                // Code 6 is settled by the server in this call, so the order is
                                // refetched at once and no payment screen is opened.
                                if (payType == 6) {
                                    Toast.makeText(MyOrderDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    needGetMyAccounts = false;
                                    getOrders();
                                    paymentSuccess = true;
                                } else {
                                    // For the other codes the first data record is the charge
                                    // object handed on to the payment screen.
                                    JSONArray data = jo.getJSONArray("data");
                                    JSONObject joPark = data.getJSONObject(0);
                                    // Serialized back to a JSON string, the form the payment
                                    // screen takes in its intent extra.
                                    String mCharge = joPark.toString();
                                    if (mCharge == null) {
                                        Toast.makeText(MyOrderDetailsActivity.this, "URL无法获取charge", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent();
                                        String packageName = getPackageName();
                                        // The target activity is found by name under this app's
                                        // package, so it must be declared in the manifest at
                                        // packageName + ".wxapi.WXPayEntryActivity".
                                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                                        intent.setComponent(componentName);
                                        // The charge travels under this fixed extra key, and the
                                        // result returns to onActivityResult under
                                        // REQUEST_CODE_PAYMENT.
                                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", mCharge);
                                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                                    }
                                }
                            } else {
                                // A refused payment shows the server's "exception" text;
                                // paymentSuccess and the screen stay unchanged.
                                Toast.makeText(MyOrderDetailsActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MyOrderDetailsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Shows this local client's progress bar, which onSuccess and onFailure both
                    // cancel.
                    @Override
                    public void onStart() {
                        httpClient.showProgressBar();
                    }

                    // A network failure only shows a toast; the order stays payable and pay can be
                    // pressed again.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        httpClient.cannelProgressBar();
                        Toast.makeText(MyOrderDetailsActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
