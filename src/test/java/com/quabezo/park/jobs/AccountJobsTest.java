/*
 * Robolectric tests that drive the account screens as a user would: typing into fields, clicking
 * buttons, and checking toasts, saved preferences and screen state against the backend behind
 * Phone.server. The helpers cover common steps. refused checks that local validation blocks a
 * submit with exactly one message. askCode requests an SMS code and returns the one the server
 * recorded. picture and cropAndUpload answer the camera, gallery and crop requests. Many tests end
 * by clearing preferences and logging in again, which shows the change was stored by the server
 * and not only on the phone.
 */
package com.quabezo.park.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.quabezo.park.JobTest;
import com.quabezo.park.R;
import com.quabezo.park.activity.ForgetPwdActivity;
import com.quabezo.park.activity.LoginActivity;
import com.quabezo.park.activity.MainActivity;
import com.quabezo.park.activity.MyCarSubmitActivity;
import com.quabezo.park.activity.RegisterActivity;
import com.quabezo.park.activity.SettingsActivity;
import com.quabezo.park.activity.UserInfoActivity;
import com.quabezo.park.activity.UserPhoneUpdateActivity;
import com.quabezo.park.activity.UserPwdUpdateActivity;
import com.quabezo.park.activity.WebViewActivity;
import com.yy.utils.YYBitmapDownloadUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import stubs.host.Phone;

/** Account and profile: log in, register, reset, log out, personal info and its changes. */
public class AccountJobsTest extends JobTest {

	/**
	 * setup takes the activity through create, start and resume. The controller is kept so a test
	 * can later pause and resume the screen to make it refresh what it shows.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls).setup();
		Phone.settle();
		return c;
	}

	/** A check refuses the input: its message is the only one, and no answer comes because nothing was sent. */
	private static void refused(Activity a, int button, String msg) {
		// Resetting first makes the later count cover only this click's toasts.
		ShadowToast.reset();
		click(a, button);
		// For about 300 ms, the main looper is idled in 50 ms steps of simulated time while the
		// real thread sleeps 10 ms per step. Any request sent by mistake would have time to answer
		// with a second toast, which would break the count of one.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			LockSupport.parkNanos(10_000_000);
		}
		assertEquals(msg, toast());
		assertEquals(msg, 1, ShadowToast.shownToastCount());
		// A refused submit leaves the screen open.
		assertFalse(a.isFinishing());
	}

	/** The SMS code step: the button asks, the stand-in sends a code, the button counts down. */
	private static String askCode(Activity a, int phoneField, int button, String phone, String answer) {
		type(a, phoneField, phone);
		click(a, button);
		// A null answer skips waiting for a toast, for screens whose success toast is not checked.
		if (answer != null) {
			waitToast(answer);
		}
		// The label must become a number of seconds, and the button must stay disabled while it
		// counts.
		Phone.waitUntil("the countdown", () -> text(a, button).matches("\\d+秒"));
		assertFalse(a.findViewById(button).isEnabled());
		// The code is read from the server's record for this phone, not from any screen, much as a
		// user reads it from an SMS.
		return Phone.server.lastCode(phone);
	}

	@Test
	public void logInWithPassword() {
		ActivityController<MainActivity> c = open(MainActivity.class);
		MainActivity main = c.get();
		// Tapping the user area must open LoginActivity.
		click(main, R.id.layoutUserInfo);
		Activity login = Phone.next(main);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.etUserName, "demo");
		type(login, R.id.etUserPwd, "123456");
		// a parking status saved before this login stays
		prefs().edit().putInt("PARK_STATUS", 2).commit();
		click(login, R.id.btnLogin);
		Phone.waitUntil("login", login::isFinishing);
		// Login keeps the unrelated PARK_STATUS key and stores the account id, password and phone.
		assertEquals(2, prefs().getInt("PARK_STATUS", 0));
		assertTrue(prefs().getBoolean("IS_LOGIN", false));
		assertEquals(1, prefs().getInt("USER_ID", 0));
		assertEquals("123456", prefs().getString("USER_PASSWORD", ""));
		assertEquals("13800000001", prefs().getString("USER_PHONE", ""));
		// The push channel registration is polled with waitUntil because it may arrive after the
		// login screen has closed.
		Phone.waitUntil("push channel sent", () -> !Phone.server.channel("13800000001").isEmpty());
		// MainActivity shows the new name only after a pause and resume, so the name is read after
		// that.
		c.pause().resume();
		assertEquals("demo", text(main, R.id.tvName));
	}

	@Test
	public void logInWithSmsCode() {
		// MainActivity is launched first so it is running to start the add-car screen once the
		// cars load.
		MainActivity main = Phone.launch(MainActivity.class);
		LoginActivity login = Phone.launch(LoginActivity.class);
		String code = askCode(login, R.id.etUserPhone, R.id.btnGetCode, "13900000009", "获取成功");
		// Ten seconds of looper time must take exactly ten off the countdown: a label of 58秒 must
		// become 48秒.
		int left = Integer.parseInt(text(login, R.id.btnGetCode).replace("秒", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(left - 10 + "秒", text(login, R.id.btnGetCode));
		type(login, R.id.etUserCode, code);
		click(login, R.id.btnCodeLogin);
		Phone.waitUntil("login", login::isFinishing);
		assertTrue(prefs().getBoolean("IS_LOGIN", false));
		assertEquals("13900000009", prefs().getString("USER_PHONE", ""));
		// An account created by code login gets a generated password that starts with auto_pwd.
		assertTrue(prefs().getString("USER_PASSWORD", "").startsWith("auto_pwd"));
		// the new account has no car: the cars loaded after login send it to the add-car screen
		Phone.waitUntil("add-car screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent addCar = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCarSubmitActivity.class.getName(), addCar.getComponent().getClassName());
		assertTrue(addCar.getBooleanExtra("notAddCar", false));
		Phone.waitUntil("push channel sent", () -> !Phone.server.channel("13900000009").isEmpty());
		// Another 60 seconds of looper time ends the countdown, so the label returns to its idle
		// text and the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(login, R.id.btnGetCode));
		assertTrue(login.findViewById(R.id.btnGetCode).isEnabled());
	}

	@Test
	public void loginChecks() {
		LoginActivity a = Phone.launch(LoginActivity.class);
		// Each refused call fills in one more field and checks the next rule, in the order the
		// screen validates: name, then password.
		refused(a, R.id.btnLogin, "用户名不能为空");
		type(a, R.id.etUserName, "demo");
		refused(a, R.id.btnLogin, "密码不能为空");
		type(a, R.id.etUserPwd, "111111");
		// A wrong password passes the local checks and gets the server's error toast.
		click(a, R.id.btnLogin);
		waitToast("用户名或密码错误");
		type(a, R.id.etUserPhone, "1380000000");
		// A 10-digit phone fails the format check on both the code button and the code-login
		// button.
		refused(a, R.id.btnGetCode, "手机格式不正确");
		refused(a, R.id.btnCodeLogin, "手机格式不正确");
		type(a, R.id.etUserPhone, "13800000002");
		refused(a, R.id.btnCodeLogin, "验证码不能为空");
		type(a, R.id.etUserCode, "000000");
		click(a, R.id.btnCodeLogin);
		waitToast("验证码错误");
		// None of these failures logs the user in.
		assertFalse(prefs().getBoolean("IS_LOGIN", false));
	}

	@Test
	public void register() {
		LoginActivity login = Phone.launch(LoginActivity.class);
		click(login, R.id.tvRegister);
		Activity reg = Phone.next(login);
		assertTrue(reg instanceof RegisterActivity);
		// The terms link opens the web screen with the terms page address in the URL extra and the
		// matching title.
		click(reg, R.id.tvAgreement);
		Activity terms = Phone.next(reg);
		assertTrue(terms instanceof WebViewActivity);
		assertEquals("http://api.carpark.example/registration-terms.html", terms.getIntent().getStringExtra("URL"));
		assertEquals("注册条款", text(terms, R.id.tvTitle));
		String code = askCode(reg, R.id.phone, R.id.btnGetCode, "13900000011", "获取成功");
		type(reg, R.id.sign_text, code);
		type(reg, R.id.user_pwd, "pass1234");
		type(reg, R.id.user_pwd_confirm, "pass1234");
		click(reg, R.id.btnRegister);
		Phone.waitUntil("registered", reg::isFinishing);
		// Registering also finishes the login screen that opened the form.
		assertTrue(login.isFinishing());
		assertTrue(prefs().getBoolean("IS_LOGIN", false));
		assertEquals("13900000011", prefs().getString("USER_PHONE", ""));
		// The new account goes straight to adding a car, flagged as newly registered.
		Activity addCar = Phone.next(reg);
		assertTrue(addCar instanceof MyCarSubmitActivity);
		assertTrue(addCar.getIntent().getBooleanExtra("newRegister", false));
		// After local state is cleared, logging in with the phone as the user name works, and the
		// stored user name is that phone.
		prefs().edit().clear().commit();
		login("13900000011", "pass1234");
		assertEquals("13900000011", prefs().getString("USER_NAME", ""));
	}

	@Test
	public void registerChecks() {
		RegisterActivity a = Phone.launch(RegisterActivity.class);
		// Rules are checked in this order: phone, code, password present, password length 6 to 20
		// (5 and 21 characters both fail), then confirmation match.
		type(a, R.id.phone, "2390000001");
		refused(a, R.id.btnGetCode, "手机号码错误");
		refused(a, R.id.btnRegister, "手机号码错误");
		type(a, R.id.phone, "13900000011");
		refused(a, R.id.btnRegister, "验证码错误");
		type(a, R.id.sign_text, "123456");
		refused(a, R.id.btnRegister, "密码不能为空");
		type(a, R.id.user_pwd, "12345");
		refused(a, R.id.btnRegister, "密码必须是6-20位");
		type(a, R.id.user_pwd, "123456789012345678901");
		refused(a, R.id.btnRegister, "密码必须是6-20位");
		type(a, R.id.user_pwd, "123456");
		type(a, R.id.user_pwd_confirm, "123457");
		refused(a, R.id.btnRegister, "两次输入的密码不一致");
		// a registered phone: the server's message, and the countdown is reset
		type(a, R.id.phone, "13800000001");
		click(a, R.id.btnGetCode);
		waitToast("该手机号已注册");
		assertEquals("获取验证码", text(a, R.id.btnGetCode));
		assertTrue(a.findViewById(R.id.btnGetCode).isEnabled());
	}

	@Test
	public void resetForgottenPassword() {
		LoginActivity login = Phone.launch(LoginActivity.class);
		click(login, R.id.tvForgetPwd);
		Activity a = Phone.next(login);
		assertTrue(a instanceof ForgetPwdActivity);
		// A null answer means this screen's success toast is not awaited before the countdown
		// check.
		String code = askCode(a, R.id.phone, R.id.btn_getcode, "13800000002", null);
		type(a, R.id.sign_text, code);
		type(a, R.id.user_pwd, "abcdef");
		type(a, R.id.user_pwd_confirm, "abcdef");
		click(a, R.id.btn_submit);
		// Success shows a toast and closes the screen.
		waitToast("密码修改成功");
		assertTrue(a.isFinishing());
		// The new password works for phone login, and the account id shows that existing account 2
		// was the one changed.
		login("13800000002", "abcdef");
		assertEquals(2, prefs().getInt("USER_ID", 0));
	}

	@Test
	public void forgetPasswordChecks() {
		ForgetPwdActivity a = Phone.launch(ForgetPwdActivity.class);
		// Messages on this screen end with a full-width exclamation mark, unlike those on the
		// login and register screens.
		refused(a, R.id.btn_getcode, "手机号码不能为空！");
		refused(a, R.id.btn_submit, "手机号码不能为空！");
		type(a, R.id.phone, "1380000000");
		refused(a, R.id.btn_getcode, "手机号码错误！");
		refused(a, R.id.btn_submit, "手机号码错误！");
		type(a, R.id.phone, "13800000002");
		refused(a, R.id.btn_submit, "验证码不能为空！");
		type(a, R.id.sign_text, "000000");
		refused(a, R.id.btn_submit, "密码不能为空！");
		type(a, R.id.user_pwd, "abcde");
		refused(a, R.id.btn_submit, "密码必须是6-20位！");
		type(a, R.id.user_pwd, "abcdef");
		type(a, R.id.user_pwd_confirm, "abcdeg");
		refused(a, R.id.btn_submit, "两次输入的密码不一致！");
		type(a, R.id.user_pwd_confirm, "abcdef");
		// With every local rule met, the code 000000 still gets the server's code error.
		click(a, R.id.btn_submit);
		waitToast("验证码错误");
		// an unknown phone gets no code and no countdown
		type(a, R.id.phone, "13900000000");
		click(a, R.id.btn_getcode);
		waitToast("该手机号未注册");
		assertEquals("获取验证码", text(a, R.id.btn_getcode));
	}

	@Test
	public void logOut() {
		login("demo", "123456");
		ActivityController<MainActivity> c = open(MainActivity.class);
		MainActivity main = c.get();
		click(main, R.id.item_settings);
		Activity settings = Phone.next(main);
		assertTrue(settings instanceof SettingsActivity);
		click(settings, R.id.btnLogout);
		// Logout asks for confirmation in a dialog that a tap outside cannot dismiss.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定退出登录？", text(d.findViewById(R.id.tvPrompt)));
		assertFalse(shadowOf(d).isCancelableOnTouchOutside());
		d.findViewById(R.id.tvConfirm).performClick();
		Phone.settle();
		assertTrue(settings.isFinishing());
		// The defaults of true and "x" make these checks fail if the keys were removed rather than
		// set to false or empty.
		assertFalse(prefs().getBoolean("IS_LOGIN", true));
		assertFalse(prefs().getBoolean("AUTO_LOGIN", true));
		assertEquals("", prefs().getString("USER_PASSWORD", "x"));
		assertEquals("", prefs().getString("USER_PHONE", "x"));
		c.pause().resume();
		// After resuming, the user area shows the login label again, settings hide the logout
		// button, and the user area leads to login.
		assertEquals("登录", text(main, R.id.tvName));
		click(main, R.id.item_settings);
		assertEquals(View.GONE, Phone.next(main).findViewById(R.id.btnLogout).getVisibility());
		click(main, R.id.layoutUserInfo);
		assertTrue(Phone.next(main) instanceof LoginActivity);
	}

	@Test
	public void seePersonalInfo() {
		login("demo", "123456");
		MainActivity main = Phone.launch(MainActivity.class);
		click(main, R.id.layoutUserInfo);
		Activity info = Phone.next(main);
		assertTrue(info instanceof UserInfoActivity);
		assertEquals("个人信息", text(info, R.id.tvTitle));
		assertEquals("demo", text(info, R.id.tvUserName));
		// The phone is masked: the middle four digits of 13800000001 become xxxx.
		assertEquals("138xxxx0001", text(info, R.id.tvUserPhone));
	}

	/** Writes a small real picture where the host's camera, gallery or crop puts it. */
	private static byte[] picture(Uri where) throws Exception {
		// The file goes to the path the screen put in its intent, so the screen later reads these
		// same bytes.
		File f = new File(where.getPath());
		f.getParentFile().mkdirs();
		// A 40 by 40 RGB image with one colored pixel, written as PNG. The returned bytes are
		// compared with what the server stored.
		BufferedImage im = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		im.setRGB(3, 5, 0xFF8800);
		ImageIO.write(im, "png", f);
		return Files.readAllBytes(f.toPath());
	}

	/** The crop that the screen asks for, answered with the cropped picture; then the upload and its result. */
	private static void cropAndUpload(UserInfoActivity info) throws Exception {
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The screen must request a crop with a 150 px output width, written to the Uri in
		// EXTRA_OUTPUT.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		byte[] sent = picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The crop result carries an empty Intent, so the screen has to read the picture from its
		// own output file.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitToast("上传成功！");
		String path = prefs().getString("USER_ATTACHMENTPATH", "");
		assertTrue(path, path.startsWith("http://api.carpark.example/upload/"));
		// Downloading the uploaded file must give back exactly the bytes of the cropped picture.
		try (InputStream in = new URL(path).openStream()) {
			assertTrue(java.util.Arrays.equals(sent, in.readAllBytes()));
		}
		ImageView pic = (ImageView) info.findViewById(R.id.ivUserPic);
		// The avatar view ends up with a circular drawable, and the image loader's memory cache
		// holds the picture under its new address.
		Phone.waitUntil("the new avatar", () -> pic.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
		assertTrue(YYBitmapDownloadUtils.getInstance().getImgFromMemory(path) != null);
	}

	@Test
	public void changeAvatarWithCamera() throws Exception {
		login("demo", "123456");
		UserInfoActivity info = Phone.launch(UserInfoActivity.class);
		click(info, R.id.layoutUserPic);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePic).performClick();
		Phone.settle();
		// The capture intent also names an output file. The picture is written there before the
		// result comes back with null data.
		ShadowActivity.IntentForResult cam = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		picture((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(info).receiveResult(cam.intent, Activity.RESULT_OK, null);
		cropAndUpload(info);
		// Clearing preferences and logging in again shows that the new avatar address came from
		// the server.
		prefs().edit().clear().commit();
		login("demo", "123456");
		assertTrue(prefs().getString("USER_ATTACHMENTPATH", "").startsWith("http://api.carpark.example/upload/"));
	}

	@Test
	public void changeAvatarFromGallery() throws Exception {
		login("demo", "123456");
		UserInfoActivity info = Phone.launch(UserInfoActivity.class);
		click(info, R.id.layoutUserPic);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
		Phone.settle();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The chosen picture is placed under the app's external files folder and returned as the
		// result's data.
		Uri chosen = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/car.png"));
		picture(chosen);
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		// The crop request that follows must point at the chosen picture.
		assertEquals(chosen, shadowOf(info).peekNextStartedActivityForResult().intent.getData());
		cropAndUpload(info);
	}

	@Test
	public void changeUserName() {
		login("demo", "123456");
		ActivityController<UserInfoActivity> c = open(UserInfoActivity.class);
		click(c.get(), R.id.layoutUserName);
		Activity a = Phone.next(c.get());
		assertEquals("修改用户名", text(a, R.id.tvTitle));
		// This screen validates the password before the user name.
		refused(a, R.id.btn_submit, "密码不能为空！");
		type(a, R.id.user_pwd, "654321");
		refused(a, R.id.btn_submit, "用户名不能为空！");
		type(a, R.id.user_name, "停车达人");
		// A wrong password is rejected by the server with a message asking the user to log in
		// again.
		click(a, R.id.btn_submit);
		waitToast("用户验证失败，请重新登录");
		type(a, R.id.user_pwd, "123456");
		click(a, R.id.btn_submit);
		waitToast("修改成功！");
		assertTrue(a.isFinishing());
		c.pause().resume();
		assertEquals("停车达人", text(c.get(), R.id.tvUserName));
		prefs().edit().clear().commit();
		// Logging in with the new name reaches account 1, so the rename was stored by the server.
		login("停车达人", "123456");
		assertEquals(1, prefs().getInt("USER_ID", 0));
	}

	@Test
	public void changePassword() {
		login("demo", "123456");
		UserInfoActivity info = Phone.launch(UserInfoActivity.class);
		click(info, R.id.layoutPwdUpdate);
		Activity a = Phone.next(info);
		assertTrue(a instanceof UserPwdUpdateActivity);
		type(a, R.id.user_pwd_old, "123456");
		type(a, R.id.user_pwd_new, "newpass1");
		type(a, R.id.user_pwd_confirm, "newpass1");
		click(a, R.id.btn_submit);
		waitToast("修改成功！");
		assertTrue(a.isFinishing());
		// A successful change also closes the info screen, logs the user out and clears the saved
		// password.
		assertTrue(info.isFinishing());
		assertFalse(prefs().getBoolean("IS_LOGIN", true));
		assertEquals("", prefs().getString("USER_PASSWORD", "x"));
		// The login screen opened after the change accepts the new password.
		Activity login = Phone.next(a);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.etUserName, "demo");
		type(login, R.id.etUserPwd, "newpass1");
		click(login, R.id.btnLogin);
		Phone.waitUntil("login", login::isFinishing);
		assertTrue(prefs().getBoolean("IS_LOGIN", false));
	}

	@Test
	public void passwordChecks() {
		login("demo", "123456");
		UserPwdUpdateActivity a = Phone.launch(UserPwdUpdateActivity.class);
		// Rules are checked in this order: current password, new password present, at least 6
		// characters, confirmation match. Then the server rejects the wrong current password.
		refused(a, R.id.btn_submit, "当前密码不能为空！");
		type(a, R.id.user_pwd_old, "654321");
		refused(a, R.id.btn_submit, "新密码不能为空！");
		type(a, R.id.user_pwd_new, "abcde");
		refused(a, R.id.btn_submit, "密码不能少于6位！");
		type(a, R.id.user_pwd_new, "abcdef");
		refused(a, R.id.btn_submit, "两次输入的密码不一致！");
		type(a, R.id.user_pwd_confirm, "abcdef");
		click(a, R.id.btn_submit);
		waitToast("原密码错误");
		// A failed change leaves the user logged in.
		assertTrue(prefs().getBoolean("IS_LOGIN", false));
	}

	@Test
	public void codeAccountChangesPasswordWithoutOld() {
		LoginActivity login = Phone.launch(LoginActivity.class);
		type(login, R.id.etUserCode, askCode(login, R.id.etUserPhone, R.id.btnGetCode, "13900000033", "获取成功"));
		click(login, R.id.btnCodeLogin);
		Phone.waitUntil("login", login::isFinishing);
		UserPwdUpdateActivity a = Phone.launch(UserPwdUpdateActivity.class);
		// For an account created by code login, the old-password field is hidden, so only the new
		// password and its confirmation are needed.
		assertEquals(View.GONE, a.findViewById(R.id.user_pwd_old).getVisibility());
		type(a, R.id.user_pwd_new, "mypass1");
		type(a, R.id.user_pwd_confirm, "mypass1");
		click(a, R.id.btn_submit);
		waitToast("修改成功！");
		// The new password then works for phone login.
		login("13900000033", "mypass1");
	}

	@Test
	public void bindPhone() {
		login("demo", "123456");
		ActivityController<UserInfoActivity> c = open(UserInfoActivity.class);
		click(c.get(), R.id.layoutPhoneUpdate);
		Activity a = Phone.next(c.get());
		assertTrue(a instanceof UserPhoneUpdateActivity);
		// This screen's success toast ends with a full-width exclamation mark, unlike the ones on
		// login and register.
		String code = askCode(a, R.id.phone, R.id.btn_getcode, "13900000022", "获取成功！");
		type(a, R.id.sign_text, code);
		type(a, R.id.user_pwd, "123456");
		click(a, R.id.btn_submit);
		waitToast("修改成功！");
		assertTrue(a.isFinishing());
		c.pause().resume();
		// Once resumed, the info screen shows the new phone in masked form.
		assertEquals("139xxxx0022", text(c.get(), R.id.tvUserPhone));
		prefs().edit().clear().commit();
		// Logging in with the new phone reaches account 1 with its existing password.
		login("13900000022", "123456");
		assertEquals(1, prefs().getInt("USER_ID", 0));
	}

	@Test
	public void phoneChecks() {
		login("demo", "123456");
		UserPhoneUpdateActivity a = Phone.launch(UserPhoneUpdateActivity.class);
		refused(a, R.id.btn_getcode, "手机号码不能为空！");
		refused(a, R.id.btn_submit, "手机号码不能为空！");
		// A 9-digit phone fails the format check on both buttons.
		type(a, R.id.phone, "139000000");
		refused(a, R.id.btn_getcode, "手机号码错误！");
		refused(a, R.id.btn_submit, "手机号码错误！");
		type(a, R.id.phone, "13900000022");
		refused(a, R.id.btn_submit, "验证码不能为空！");
		type(a, R.id.sign_text, "123456");
		refused(a, R.id.btn_submit, "密码不能为空！");
		// A wrong password passes the local checks and fails on the server.
		type(a, R.id.user_pwd, "000000");
		click(a, R.id.btn_submit);
		waitToast("密码错误");
		// a phone bound to another account: the server's message, and the countdown is reset
		type(a, R.id.phone, "13800000002");
		click(a, R.id.btn_getcode);
		waitToast("该手机号已被绑定");
		assertEquals("获取验证码", text(a, R.id.btn_getcode));
	}

	/**
	 * Reads a TextView inside a dialog, which the Activity-based text helper cannot reach.
	 */
	private static String text(View v) {
		return ((android.widget.TextView) v).getText().toString();
	}
}
