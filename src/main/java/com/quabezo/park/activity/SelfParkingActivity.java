/*
 * Runs a self-parking screen: the user types a berth code and confirms, with a flashlight toggle
 * and a letter-plate keyboard on the same screen. One Camera instance is shared by the lifecycle
 * methods and the torch button. It is opened in initDatas and onResume, and released in onPause
 * and onDestroy. The car list response fills mCars and picks selectCar, the picker dialog swaps
 * selectCar, and an AddCarEvent posted on EventBus replaces it. Confirm sends the trimmed berth
 * code through selfPark, which closes the screen when the server reports success.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.dialog.CarSelectDialog;
import com.quabezo.park.events.AddCarEvent;
import com.quabezo.park.model.Car;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.yy.debug.YYToast;
import com.yy.utils.YYStringUtils;
import com.yy.utils.YYSystemUtils;
import com.yy.view.YYLetterPlateInput;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【自助停车】
 * 根据用户账号中的车牌数量显示：
 * 1 无车牌：显示“添加车牌”按钮
 * 2 1辆车：显示车牌信息
 * 3 多辆车：显示车牌信息和“更换车牌”按钮，点击后弹出对话框选择车牌，选择后刷新车牌信息。
 */

public class SelfParkingActivity extends BaseActivity {
    /**
     * Its touch listener only hides the letter keyboard and returns false, so touches still reach
     * the views inside it.
     */
    private LinearLayout layoutInfo;      //布局
    private LinearLayout layoutCar;
    private TextView tvLicense;           //车牌号
    private TextView tvReplace;           //更换车牌
    private TextView tvDivider3;
    private TextView btnAddCar;           //添加车牌号
    private TextView tvBalance;           //账户余额
    private TextView btnConfirm;          //确认按钮
    private EditText etCodeText;          //泊位号码
    private YYLetterPlateInput keyboardView; //键盘
    private ImageView ivFlashlight;        //开关灯
    /**
     * Null while paused, and also when Camera.open() threw, so every use checks for null first;
     * the torch toggle does nothing while it is null.
     */
    private Camera camera;

    /**
     * The car whose plate is shown in tvLicense. It is set to the first list entry, by the picker
     * dialog, or by an AddCarEvent, and stays null until one of these runs.
     */
    private Car selectCar;
    /**
     * Cars parsed from the car list response, appended in response order; the picker's onItemClick
     * index is used directly as an index into this list.
     */
    private final List<Car> mCars = new ArrayList<>();
    /**
     * Created once in initDatas and used by selfPark for both its request and its progress bar;
     * the two fetch methods build their own clients.
     */
    private HttpClient httpClient;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_self_parking;
    }

    @Override
    protected void initViews() {
        layoutInfo = (LinearLayout) findViewById(R.id.layoutInfo);

        layoutCar = (LinearLayout) findViewById(R.id.layoutCar);
        tvLicense = (TextView) findViewById(R.id.tvLicense);
        tvReplace = (TextView) findViewById(R.id.tvReplace);
        tvDivider3 = (TextView) findViewById(R.id.tvDivider3);

        btnAddCar = (TextView) findViewById(R.id.btnAddCar);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);

        // The six boxes are handed to the keyboard view as its input boxes, in order from
        // etNumber1 to etNumber6.
        TextView[] inputBox = {(TextView) findViewById(R.id.etNumber1),
                (TextView) findViewById(R.id.etNumber2),
                (TextView) findViewById(R.id.etNumber3),
                (TextView) findViewById(R.id.etNumber4),
                (TextView) findViewById(R.id.etNumber5),
                (TextView) findViewById(R.id.etNumber6)};
        keyboardView = (YYLetterPlateInput) findViewById(R.id.keyboardView);
        keyboardView.setinputBoxs(inputBox);

        ivFlashlight = (ImageView) findViewById(R.id.ivFlashlight);
        etCodeText = (EditText) findViewById(R.id.etCodeText);
        etCodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    @Override
    protected void initDatas() {
        // Paired with unregister in onDestroy, so onEventMainThread receives AddCarEvent posts
        // only between these two calls.
        EventBus.getDefault().register(this);
        tvTitle.setText("自助停车");
        // All car-related views start hidden; the car list handler or an AddCarEvent later reveals
        // the ones that fit the number of cars.
        layoutCar.setVisibility(View.GONE);
        tvReplace.setVisibility(View.GONE);
        tvDivider3.setVisibility(View.GONE);
        btnAddCar.setVisibility(View.GONE);

        //初始化手电筒
        try {
            // If opening fails, camera stays null and the torch button becomes a no-op.
            camera = Camera.open();
        } catch (Exception e) {
            YYToast.show(SelfParkingActivity.this, "相机权限未授予");
        }

        httpClient = new HttpClient(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //暂停时释放的相机重新打开
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
            }
        }
        if (camera != null) {
            //读取该相机当前设置
            Camera.Parameters parameters = camera.getParameters();
            // Syncs the icon with the camera's actual flash mode: TORCH shows the "on" icon, and
            // any other mode shows the "off" icon.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                ivFlashlight.setImageResource(R.mipmap.icon_flashlight_on);
            } else {
                ivFlashlight.setImageResource(R.mipmap.icon_flashlight_off);
            }
        }
    }

    @Override
    protected void onPause() {
        //释放相机，让其它应用可以使用
        if (camera != null) {
            // Released before super.onPause so other apps can use the camera while this screen is
            // in the background; nulling it lets onResume reopen it and lets onDestroy skip it.
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        //释放相机
        if (camera != null) {
            // Skipped when onPause has already released the camera and set it to null.
            camera.release();
            camera = null;
        }

        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        //打开开关灯
        ivFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查摄像头对象（打开相机）
                if (camera != null) {
                    // Flips between TORCH and OFF based on the current mode; exposure compensation
                    // is set to -1 with the torch on and back to 0 with it off.
                    Camera.Parameters parameters = camera.getParameters();
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        parameters.setExposureCompensation(0);
                        ivFlashlight.setImageResource(R.mipmap.icon_flashlight_off);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        parameters.setExposureCompensation(-1);
                        ivFlashlight.setImageResource(R.mipmap.icon_flashlight_on);
                    }
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        YYToast.show(SelfParkingActivity.this, "手电筒不可用");
                    }
                    // The preview is started after the parameter change, including when
                    // setParameters threw and the toast was shown.
                    camera.startPreview();
                }
            }
        });

        //消失键盘
        layoutInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardView.isVisible()) {
                    keyboardView.hide();
                }
                // Returning false leaves the touch unconsumed, so the child views handle it as
                // usual.
                return false;
            }
        });

        btnAddCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is requested here; a newly added car reaches this screen only through
                // onEventMainThread(AddCarEvent).
                SelfParkingActivity.this.startActivity(new Intent(SelfParkingActivity.this, MyCarSubmitActivity.class));
            }
        });

        //更换车牌
        tvReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and shown with mCars and the current
                // selection. The chosen index maps straight into mCars, so the list passed to show
                // must keep that order.
                final CarSelectDialog dialog = new CarSelectDialog();
                dialog.builder(SelfParkingActivity.this);
                dialog.setListener(new CarSelectDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        selectCar = mCars.get(index);
                        tvLicense.setText(selectCar.getCarNumber());
                    }
                });
                dialog.show(mCars, selectCar);
            }
        });

        //确认按钮
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed value must be non-empty; for example, "   " gets a toast and no
                // request is sent.
                if (TextUtils.isEmpty(etCodeText.getText().toString().trim())) {
                    YYToast.show(SelfParkingActivity.this, "请输入泊位号");
                    return;
                }

                YYSystemUtils.closeKeyboard(etCodeText);
                // Sends the same trimmed text that passed the check above.
                selfPark(etCodeText.getText().toString().trim(), "自助泊车");
            }
        });
    }

    /**
     * 获取账户余额
     */
    private void getMyAccounts() {
        // Uses its own client and shows no progress bar; network failures are silent. Only a
        // success response updates the balance, and it reads the first element of data, so an
        // empty array throws JSONException and shows the failure toast.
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
                        JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
                        // optDouble yields NaN when balance is absent, and that NaN is what gets
                        // passed to formatRmb.
                        tvBalance.setText("账户余额：¥" + YYStringUtils.formatRmb(joPark.optDouble("balance")));
                    }
                } catch (JSONException e) {
                    YYToast.show(SelfParkingActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 获取车辆列表
     */
    private void getMyCars() {
        // Declared final so the callbacks can show and dismiss this request's own progress bar.
        final HttpClient httpClient = new HttpClient(this);
        NetworkFunction.getMyCars(httpClient, sp.getData("USER_ID", 0), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                httpClient.showProgressBar();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissed before parsing, so the bar closes even when the JSON handling below
                // fails.
                httpClient.cannelProgressBar();
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    if (jo.getString("success").equals("true")) {
                        JSONArray data = jo.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject joPark = data.getJSONObject(i);
                            Car car = new Car();
                            // id uses getInt, so a record without it throws and skips the rest of
                            // the loop and the view update; cars added before that point stay in
                            // mCars. The other fields use optString.
                            car.setId(joPark.getInt("id"));
                            car.setBrand(joPark.optString("brand"));
                            car.setModel(joPark.optString("model"));
                            car.setCarNumber(joPark.optString("carNumber"));
                            // org.json reads this dotted key literally, as one top-level field of
                            // the record, not as a nested path.
                            car.setAttachmentPath(joPark.optString("img_attachment.attachmentPath"));
                            mCars.add(car);
                        }

                        //判断车辆信息
                        if (mCars.size() == 0) {
                            btnAddCar.setVisibility(View.VISIBLE);
                        } else if (mCars.size() == 1) {
                            layoutCar.setVisibility(View.VISIBLE);
                            tvDivider3.setVisibility(View.VISIBLE);
                            selectCar = mCars.get(0);
                            tvLicense.setText(selectCar.getCarNumber());
                        } else {
                            layoutCar.setVisibility(View.VISIBLE);
                            tvReplace.setVisibility(View.VISIBLE);
                            tvDivider3.setVisibility(View.VISIBLE);
                            selectCar = mCars.get(0);
                            tvLicense.setText(selectCar.getCarNumber());
                        }
                    } else {
                        // The server's message is read from exception; if that key is absent,
                        // getString throws and the catch shows the generic toast.
                        YYToast.show(SelfParkingActivity.this, jo.getString("exception"));
                    }
                } catch (JSONException e) {
                    YYToast.show(SelfParkingActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                httpClient.cannelProgressBar();
                YYToast.show(SelfParkingActivity.this, "当前网络异常,请检查网络设置");
            }
        });
    }

    /**
     * 自助停车
     */
    private void selfPark(String codeText, String carLicense) {
        // Uses the shared httpClient plus the stored USER_ID and USER_PASSWORD. On success the
        // screen finishes; otherwise a message is shown and the user can press confirm again.
        NetworkFunction.selfPark(httpClient, sp.getData("USER_ID", 0),
                sp.getData("USER_PASSWORD", ""), codeText, carLicense,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        httpClient.showProgressBar();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The bar is dismissed first, so it closes on every success path,
                        // including a parse failure.
                        httpClient.cannelProgressBar();
                        try {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            if (jo.getString("success").equals("true")) {
                                YYToast.show(SelfParkingActivity.this, "停车成功");
                                // The success toast is queued before finish, and it still shows
                                // after the activity has closed.
                                finish();
                            } else {
                                YYToast.show(SelfParkingActivity.this, jo.getString("exception"));
                            }
                        } catch (JSONException e) {
                            YYToast.show(SelfParkingActivity.this, "网络请求失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        httpClient.cannelProgressBar();
                        YYToast.show(SelfParkingActivity.this, "当前网络异常,请检查网络设置");
                    }
                });
    }

    /**
     * Called on the main thread for each posted AddCarEvent. It builds a Car holding only the
     * plate number, does not add it to mCars, and swaps the add button for the car row; tvReplace
     * is left as it was.
     */
    public void onEventMainThread(AddCarEvent event) {
        selectCar = new Car();
        selectCar.setCarNumber(event.getCarNumber());
        tvLicense.setText(selectCar.getCarNumber());
        layoutCar.setVisibility(View.VISIBLE);
        tvDivider3.setVisibility(View.VISIBLE);
        btnAddCar.setVisibility(View.GONE);
    }

    /**
     * 字母点击事件
     */
    public void LettersClick(View v) {
        // v must be a TextView; its label text is passed to the keyboard view as the tapped
        // letter.
        TextView et = (TextView) v;
        keyboardView.lettersClick(et.getText().toString());
    }

    /**
     * 返回时：键盘显示则收回，否则退出
     */
    @Override
    public void onBackPressed() {
        //键盘显示让消失，键盘消失让退出
        if (keyboardView.isVisible()) {
            keyboardView.hide();
        } else {
            super.onBackPressed();
        }
    }
}
