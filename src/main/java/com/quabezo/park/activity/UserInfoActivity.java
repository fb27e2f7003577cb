/*
 * Shows the signed-in user's profile (avatar, name, masked phone) from the shared preference store
 * `sp`, and lets the user replace the avatar or open the name, password and phone screens. An
 * avatar change runs as a chain of activity results. The dialog launches the camera or a gallery
 * picker. Each picker result is passed to the system crop activity. The crop result starts
 * `UploadImageTask`, which posts the file and stores the returned attachment path in `sp`. The
 * fields `mPicName` and `mFilePath` carry file locations between these separate callbacks, so each
 * step relies on the earlier step having set them.
 */
package com.quabezo.park.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.quabezo.park.R;
import com.quabezo.park.dialog.UserPicUpdateDialog;
import com.quabezo.park.events.PwdUpdateEvent;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.User;
import com.quabezo.park.utils.GalleryAddressTool;
import com.quabezo.park.utils.UploadImage;
import com.quabezo.park.utils.Utils;
import com.yy.debug.YYToast;
import com.yy.utils.YYAppUtils;
import com.yy.utils.YYBitmapDownloadUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four rows are the click targets that `initListeners` routes to `onClick`, one branch per
     * row id.
     */
    private LinearLayout layoutUserPic;
    private LinearLayout layoutUserName;
    private LinearLayout layoutPwdUpdate;
    private LinearLayout layoutPhoneUpdate;

    private ImageView ivUserPic;
    private TextView tvUserName;
    private TextView tvUserPhone;

    // 拍照标识
    private static final int FLAG_TAKE_PIC = 1;
    // 相册
    private static final int FLAG_GALLERY = 2;
    // 剪切图片
    private static final int FLAG_CUT_PIC = 3;
    // 手机系统版本小于19
    private static final int SDK_19_BOTTOM = 4;
    // 手机系统版本大于等于19
    private static final int SDK_19_TOP = 5;
    // 图片文件路径
    private String mFilePath;
    // 图片名称
    private String mPicName;

    /**
     * Created once in `initDatas`, shown by `UploadImageTask.onPreExecute` and dismissed in
     * `onPostExecute`.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_users_info;
    }

    @Override
    protected void initViews() {
        layoutUserPic = (LinearLayout) findViewById(R.id.layoutUserPic);
        layoutUserName = (LinearLayout) findViewById(R.id.layoutUserName);
        layoutPwdUpdate = (LinearLayout) findViewById(R.id.layoutPwdUpdate);
        layoutPhoneUpdate = (LinearLayout) findViewById(R.id.layoutPhoneUpdate);

        ivUserPic = (ImageView) findViewById(R.id.ivUserPic);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
    }

    @Override
    protected void initDatas() {
        // Paired with `unregister` in `onDestroy`, and needed so that `onEventMainThread` receives
        // `PwdUpdateEvent`.
        EventBus.getDefault().register(this);
        tvTitle.setText("个人信息");

        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    protected void initListeners() {
        layoutUserPic.setOnClickListener(this);
        layoutUserName.setOnClickListener(this);
        layoutPwdUpdate.setOnClickListener(this);
        layoutPhoneUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutUserPic:
                UserPicUpdateDialog dialog = new UserPicUpdateDialog();
                dialog.builder(UserInfoActivity.this);
                dialog.setListener(new UserPicUpdateDialog.UserPicUpdateListener() {
                    @Override
                    public void onTakePic() {
                        // 调用照相
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The name is kept in a field because the camera writes to `EXTRA_OUTPUT`
                        // and its result does not give the path back; the `FLAG_TAKE_PIC` branch
                        // rebuilds the path from `Utils.PIC_PATH` plus this name.
                        mPicName = System.currentTimeMillis() + ".png";
                        File file = new File(Utils.PIC_PATH, mPicName);
                        // Creates `Utils.PIC_PATH` before the camera is asked to write into it.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(intent, FLAG_TAKE_PIC);
                    }

                    @Override
                    public void onGallery() {
                        // 调用相册
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setType("image/*");
                        // The request code records which path lookup `onActivityResult` must use
                        // for the returned content URI: `GalleryAddressTool` on KitKat and later,
                        // a MediaStore `DATA` column query before that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(intent, SDK_19_TOP);
                        } else {
                            startActivityForResult(intent, SDK_19_BOTTOM);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.layoutUserName:
                startActivity(new Intent(this, UserNameUpdateActivity.class));
                break;
            case R.id.layoutPwdUpdate:
                startActivity(new Intent(this, UserPwdUpdateActivity.class));
                break;
            case R.id.layoutPhoneUpdate:
                startActivity(new Intent(this, UserPhoneUpdateActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through, so nothing is cropped or uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FLAG_GALLERY:
                    // 相册
                    mFilePath = Utils.PIC_PATH + System.currentTimeMillis() + ".png";
                    cutPhoto(Uri.fromFile(new File(data.getData().getPath())), Uri.fromFile(new File(mFilePath)));
                    break;
                case FLAG_TAKE_PIC:
                    // 拍照
                    mFilePath = Utils.PIC_PATH + mPicName;
                    // The camera photo is both the crop source and the crop output, so the crop
                    // overwrites it in place.
                    cutPhoto(Uri.fromFile(new File(mFilePath)), Uri.fromFile(new File(mFilePath)));
                    break;
                case FLAG_CUT_PIC:
                    // 图片裁剪
                    try {
                        // `cutPhoto` sets `return-data` to false, so the cropped image exists only
                        // as the file at `mFilePath`; only that path is handed to the task.
                        if (data != null) {
                            Uri uri = Uri.fromFile(new File(mFilePath));
                            if (uri != null) {
                                new UploadImageTask().execute(mFilePath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        YYToast.show(this, "上传失败");
                    }
                    break;
                case SDK_19_BOTTOM:
                    // 4.4以下版本
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // 查询所选图片在媒体库中的记录
                    Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
                    if (cursor == null) {
                        break;
                    }
                    String path;
                    try {
                        // 图片路径所在列的索引
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // 将光标移至开头
                        cursor.moveToFirst();
                        // 最后根据索引值获取图片路径
                        path = cursor.getString(column_index);
                    } finally {
                        // The `finally` block closes the cursor even when `getColumnIndexOrThrow`
                        // throws because the column is absent.
                        cursor.close();
                    }
                    mFilePath = Utils.PIC_PATH + System.currentTimeMillis() + ".png";
                    cutPhoto(Uri.fromFile(new File(path)), Uri.fromFile(new File(mFilePath)));
                    break;
                case SDK_19_TOP:
                    // 4.4及以上版本
                    mFilePath = Utils.PIC_PATH + System.currentTimeMillis() + ".png";
                    // `GalleryAddressTool.getPath` turns the picker's content URI into a file path
                    // so it can be wrapped in a file URI for cropping.
                    cutPhoto(Uri.fromFile(new File(GalleryAddressTool.getPath(this, data.getData()))), Uri.fromFile(new File(mFilePath)));
                    break;
            }
        }
    }

    /**
     * 裁剪图片
     * @param uri 源图片
     * @param out 裁剪结果的保存位置
     */
    private void cutPhoto(Uri uri, Uri out) {
        // The crop request asks for a square (aspect 1:1), 150×150 JPEG written to `out` instead
        // of returned in the intent. Its result comes back to `onActivityResult` as
        // `FLAG_CUT_PIC`.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出格式
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, FLAG_CUT_PIC);
    }

    /**
     * Uploads one image file, given as the first execute argument, off the main thread and applies
     * the server reply on the main thread.
     */
    class UploadImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("正在上传图片...");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // This default is returned when no path is passed, and `onPostExecute` reads it as a
            // failure.
            String responseMsg = "{\"success\":\"false\"}";
            UploadImage ui = new UploadImage();

            if (params.length > 0) {
                String path = params[0];
                Gson gson = new Gson();
                File imageFile = new File(path);
                User user = new User();
                user.setId(sp.getData("USER_ID", 0));
                user.setPwd(sp.getData("USER_PASSWORD", ""));
                Map<Object, Object> map = new HashMap<Object, Object>();
                map.put("fileName", imageFile.getName());
                map.put("type", 1);
                // The JSON has the form
                // `{"user":{...id,pwd...},"data":[{"fileName":"123.png","type":1}]}` and is
                // appended to the query unencoded.
                String _json = "{\"user\":" + gson.toJson(user) + ",";
                _json += "\"data\":[" + gson.toJson(map) + "]}";
                String client = "android" + YYAppUtils.getVersionName();
                String urls = "opt=upload&hdr=Upload&v=1.2&client=" + client + "&_json="
                        + _json;
                HttpClient httpClient = new HttpClient(UserInfoActivity.this);
                // The signature is the MD5 hex of the query string plus `Utils.getMD5Key()`. It is
                // computed before `agent=0` is prepended and `sign` is appended, so the string
                // that was signed is the sent query without those two fields.
                String signs = DigestUtils.md5Hex(httpClient.getContentBytes(urls
                        + Utils.getMD5Key(), "utf-8"));
                urls = "agent=0&opt=upload&hdr=Upload&v=1.2&client=" + client
                        + "&_json=" + _json + "&sign=" + signs;
                urls = Utils.getHostApi() + urls;
                responseMsg = ui.post(urls, null, imageFile);
            }

            return responseMsg;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // A null reply from `UploadImage.post` closes the dialog but shows no message.
            if(response != null) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (TextUtils.equals("true", jo.getString("success"))) {
                        Toast.makeText(UserInfoActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
                        // The new avatar path is read from the first element of `data`. It is
                        // saved to `sp` before display so that `onResume` shows the same image
                        // later.
                        JSONObject joPark = jo.getJSONArray("data").getJSONObject(0);
                        sp.setData("USER_ATTACHMENTPATH", joPark.optString("attachmentPath"));
                        sp.saveData();
                        YYBitmapDownloadUtils.getInstance().display(ivUserPic, sp.getData("USER_ATTACHMENTPATH", ""), null, null, new CircleBitmapDisplayer());
                    } else {
                        YYToast.show(UserInfoActivity.this, "上传失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    YYToast.show(UserInfoActivity.this, "上传失败");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finishing here removes this screen after a password change is announced on the event bus.
     * Delivery happens on the main thread because of the `MainThread` method name.
     */
    public void onEventMainThread(PwdUpdateEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar, name and phone are reread from `sp` on every resume, so changes saved by the
        // update screens appear on return.
        if(!sp.getData("USER_ATTACHMENTPATH", "").equals("")) {
            YYBitmapDownloadUtils.getInstance().display(ivUserPic, sp.getData("USER_ATTACHMENTPATH", ""), null, null, new CircleBitmapDisplayer());
        }

        tvUserName.setText(sp.getData("USER_NAME", ""));
        String userPhone = sp.getData("USER_PHONE", "");
        if(userPhone != null && !userPhone.equals("")) {
            // Masks digits 4–8. For example, "12345678901" is shown as "123xxxx8901". The stored
            // number must have at least 11 characters for `substring(7, 11)`.
            tvUserPhone.setText(userPhone.substring(0, 3) + "xxxx" + userPhone.substring(7, 11));
        }
    }
}
