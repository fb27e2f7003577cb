/*
 * Takes a vehicle plate typed on a custom plate keyboard and submits it to the server, as either a
 * 7-character blue plate or an 8-character green plate. The keyboard writes into one array of
 * input boxes, and text watchers copy each input box into the display box at the same index. The
 * switch label's text is the only record of which mode is active: it decides which layouts show,
 * which box array the keyboard is bound to, and which length carSubmit accepts. A successful reply
 * posts an AddCarEvent carrying the plate and closes the screen. While newRegister is set, both
 * back paths are blocked until then.
 */
package com.quabezo.park.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.events.AddCarEvent;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.yy.view.YYLicensePlateInput;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarSubmitActivity extends BaseActivity {

    /**
     * Holds the plate read in the latest carSubmit call. The success callback reads this field to
     * build the event, so a later submit overwrites it.
     */
    private String license = "";
    /**
     * Read from the intent extra of the same name in initDatas. When true, the back icon and the
     * system back button show a toast instead of leaving.
     */
    private boolean newRegister; // 是否来自第一次注册.
    private LinearLayout layoutBlue, layoutGreen, layoutBlueInput, layoutGreenInput;
    private TextView tvSwitch;
    /**
     * Each display box mirrors the input box at the same index through the watchers in
     * initListeners, so the paired arrays of one colour must have equal lengths.
     */
    private final TextView[] blueBox = new TextView[7];
    private final TextView[] greenBox = new TextView[8];
    /**
     * The keyboard writes into these boxes. Only one array is bound at a time, through
     * setinputBoxs.
     */
    private final TextView[] inputBoxBlue = new TextView[7];
    private final TextView[] inputBoxGreen = new TextView[8];
    private YYLicensePlateInput keyboardView;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_my_car_submit;
    }

    @Override
    protected void initViews() {

        layoutBlue = (LinearLayout) findViewById(R.id.layoutBlue);
        layoutGreen = (LinearLayout) findViewById(R.id.layoutGreen);
        layoutBlueInput = (LinearLayout) findViewById(R.id.layoutBlueInput);
        layoutGreenInput = (LinearLayout) findViewById(R.id.layoutGreenInput);
        tvSwitch = (TextView) findViewById(R.id.tvSwitch);

        // 蓝牌
        blueBox[0] = (TextView) findViewById(R.id.car_num1);
        blueBox[1] = (TextView) findViewById(R.id.car_num2);
        blueBox[2] = (TextView) findViewById(R.id.car_num3);
        blueBox[3] = (TextView) findViewById(R.id.car_num4);
        blueBox[4] = (TextView) findViewById(R.id.car_num5);
        blueBox[5] = (TextView) findViewById(R.id.car_num6);
        blueBox[6] = (TextView) findViewById(R.id.car_num7);

        // 绿牌
        greenBox[0] = (TextView) findViewById(R.id.green_car_num1);
        greenBox[1] = (TextView) findViewById(R.id.green_car_num2);
        greenBox[2] = (TextView) findViewById(R.id.green_car_num3);
        greenBox[3] = (TextView) findViewById(R.id.green_car_num4);
        greenBox[4] = (TextView) findViewById(R.id.green_car_num5);
        greenBox[5] = (TextView) findViewById(R.id.green_car_num6);
        greenBox[6] = (TextView) findViewById(R.id.green_car_num7);
        greenBox[7] = (TextView) findViewById(R.id.green_car_num8);

        // 蓝牌输入框
        inputBoxBlue[0] = (TextView) findViewById(R.id.et_car_license_inputbox1);
        inputBoxBlue[1] = (TextView) findViewById(R.id.et_car_license_inputbox2);
        inputBoxBlue[2] = (TextView) findViewById(R.id.et_car_license_inputbox3);
        inputBoxBlue[3] = (TextView) findViewById(R.id.et_car_license_inputbox4);
        inputBoxBlue[4] = (TextView) findViewById(R.id.et_car_license_inputbox5);
        inputBoxBlue[5] = (TextView) findViewById(R.id.et_car_license_inputbox6);
        inputBoxBlue[6] = (TextView) findViewById(R.id.et_car_license_inputbox7);

        // 绿牌输入框
        inputBoxGreen[0] = (TextView) findViewById(R.id.et_car_license_inputbox1_green);
        inputBoxGreen[1] = (TextView) findViewById(R.id.et_car_license_inputbox2_green);
        inputBoxGreen[2] = (TextView) findViewById(R.id.et_car_license_inputbox3_green);
        inputBoxGreen[3] = (TextView) findViewById(R.id.et_car_license_inputbox4_green);
        inputBoxGreen[4] = (TextView) findViewById(R.id.et_car_license_inputbox5_green);
        inputBoxGreen[5] = (TextView) findViewById(R.id.et_car_license_inputbox6_green);
        inputBoxGreen[6] = (TextView) findViewById(R.id.et_car_license_inputbox7_green);
        inputBoxGreen[7] = (TextView) findViewById(R.id.et_car_license_inputbox8_green);

        keyboardView = (YYLicensePlateInput) findViewById(R.id.keyboardView);
        // The keyboard is first bound to the blue boxes. The switch handler rebinds it on every
        // toggle.
        keyboardView.setinputBoxs(inputBoxBlue);
        keyboardView.show(0);

        TextView btn_submit = (TextView) findViewById(R.id.submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carSubmit();
            }
        });
    }

    @Override
    protected void initDatas() {
        tvTitle.setText("添加车牌");

        // Defaults to false when the extra is absent.
        newRegister = getIntent().getBooleanExtra("newRegister", false);
        // notAddCar only hides the back icon. The system back button is governed by newRegister
        // alone.
        if (getIntent().getBooleanExtra("notAddCar", false)){
            ivBack.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newRegister)
                    Toast.makeText(MyCarSubmitActivity.this, "请先添加车辆", Toast.LENGTH_SHORT).show();
                else
                    finish();
            }
        });

        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the label offers green, blue is the active mode, so this branch moves to
                // green. The same literal strings are compared in carSubmit, so changing them here
                // alone would break the length checks.
                if (tvSwitch.getText().toString().equals("切换为新能源绿牌车")) {
                    layoutBlue.setVisibility(View.GONE);
                    layoutGreen.setVisibility(View.VISIBLE);
                    layoutBlueInput.setVisibility(View.GONE);
                    layoutGreenInput.setVisibility(View.VISIBLE);
                    // Rebinds the keyboard to the other colour's boxes and passes 0 to show.
                    // Nothing here clears the boxes of the colour being left.
                    keyboardView.setinputBoxs(inputBoxGreen);
                    keyboardView.show(0);
                    tvSwitch.setText("切换为普通蓝牌车");
                } else {
                    layoutBlue.setVisibility(View.VISIBLE);
                    layoutGreen.setVisibility(View.GONE);
                    layoutBlueInput.setVisibility(View.VISIBLE);
                    layoutGreenInput.setVisibility(View.GONE);
                    keyboardView.setinputBoxs(inputBoxBlue);
                    keyboardView.show(0);
                    tvSwitch.setText("切换为新能源绿牌车");
                }
            }
        });

        // The bound of 7 matches the length of inputBoxBlue and blueBox. A larger bound would
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 7; i++) {
            // A final copy of the index lets each anonymous watcher keep its own slot.
            final int n = i;
            TextView input = inputBoxBlue[i];
            input.addTextChangedListener(new TextWatcher() {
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
                    // Copies the trimmed text, so an input box holding only spaces shows as empty
                    // in the display row.
                    blueBox[n].setText(inputBoxBlue[n].getText().toString().trim());
                }
            });
        }

        // Does the same mirroring for the eight green slots.
        for (int i = 0; i < 8; i++) {
            final int n = i;
            TextView input = inputBoxGreen[i];
            input.addTextChangedListener(new TextWatcher() {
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
                    greenBox[n].setText(inputBoxGreen[n].getText().toString().trim());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same guard as the back icon, so a first-time registrant cannot leave by either
        // path until a car is added.
        if (newRegister)
            Toast.makeText(MyCarSubmitActivity.this, "请先添加车辆", Toast.LENGTH_SHORT).show();
        else
            super.onBackPressed();
    }

    public void carSubmit() {

        // The plate is read from the keyboard, not from the boxes, so the length checks below rely
        // only on getLicense.
        license = keyboardView.getLicense();
        if (license.length() == 0) {
            Toast.makeText(MyCarSubmitActivity.this, "车牌不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Blue mode (label offering green) needs exactly 7 characters, and green mode needs 8. For
        // example, a 6-character entry in blue mode, or a 7-character entry in green mode, stops
        // here with a format toast.
        if (tvSwitch.getText().toString().equals("切换为新能源绿牌车") && (license.length() != 7)) {
            Toast.makeText(MyCarSubmitActivity.this, "车牌格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvSwitch.getText().toString().equals("切换为普通蓝牌车") && (license.length() != 8)) {
            Toast.makeText(MyCarSubmitActivity.this, "车牌格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new client is created for each submit. The same instance shows the progress bar in
        // onStart and cancels it in onSuccess and onFailure.
        final HttpClient httpClient = new HttpClient(MyCarSubmitActivity.this);
        // The user id and password come from stored data, with 0 and "" as the defaults when they
        // are absent.
        NetworkFunction.addCar(httpClient, sp.getData("USER_ID", 0), sp.getData("USER_PASSWORD", ""), license, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Cancels the progress bar before parsing, so it closes even when the reply body
                // throws below.
                httpClient.cannelProgressBar();
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // org.json's getString returns "true" for both a JSON boolean and the string
                    // "true". A missing key throws, which is caught below with a toast, leaving
                    // the activity open.
                    if (jo.getString("success").equals("true")) {
                        Toast.makeText(MyCarSubmitActivity.this, "新增成功！", Toast.LENGTH_SHORT).show();
                        AddCarEvent event = new AddCarEvent();
                        event.setCarNumber(license);
                        // The event carries the plate captured when the submit began, not whatever
                        // the boxes show now.
                        EventBus.getDefault().post(event);
                        finish();
                    } else {
                        // If the failure reply has no "exception" key, this also throws into the
                        // catch below.
                        Toast.makeText(MyCarSubmitActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body, or a missing key, ends here. The screen stays open and the
                    // user can submit again.
                    Toast.makeText(MyCarSubmitActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                // Covers transport-level failures, which have no JSON body to read. The screen
                // stays open.
                Toast.makeText(MyCarSubmitActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Forwards the tapped view's label text to the keyboard. The cast needs a TextView argument,
     * and any other view throws ClassCastException.
     */
    public void LettersClick(View view){
        keyboardView.lettersClick(((TextView)view).getText().toString());
    }
}
