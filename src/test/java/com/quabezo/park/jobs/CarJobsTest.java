package com.quabezo.park.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabezo.park.JobTest;
import com.quabezo.park.R;
import com.quabezo.park.activity.MyCarActivity;
import com.quabezo.park.activity.MyCarSubmitActivity;
import com.quabezo.park.activity.RegisterActivity;
import com.quabezo.park.activity.SelfParkingActivity;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.host.Phone;

/** My cars, and adding a plate with the plate keyboard. */
public class CarJobsTest extends JobTest {

	/** Types a plate on the screen's plate keyboard, key by key. */
	static void plate(Activity a, String keys) {
		View keyboard = a.findViewById(R.id.keyboardView);
		for (char c : keys.toCharArray()) {
			Phone.textView(keyboard, String.valueOf(c)).performClick();
		}
		Phone.settle();
	}

	/** Taps submit and returns the message it shows at once. */
	static String submit(Activity a) {
		ShadowToast.reset();
		click(a, R.id.submit);
		return toast();
	}

	@Test
	public void seeMyCarsAndDeleteOne() {
		login("13800000001", "123456");
		MyCarActivity a = Phone.launch(MyCarActivity.class);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lvCars)).getRefreshableView();
		Phone.waitUntil("cars", () -> list.getChildCount() > 1);
		View row = list.getChildAt(1);
		assertEquals("鄂A12345", ((TextView) row.findViewById(R.id.car_number)).getText().toString());

		row.findViewById(R.id.car_delbtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确认删除？", ((TextView) d.findViewById(R.id.tvPrompt)).getText().toString());
		d.findViewById(R.id.tvConfirm).performClick();
		waitToast("删除成功！");
		Phone.waitUntil("empty list", () -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(Phone.server.cars("13800000001").isEmpty());
	}

	@Test
	public void addGreenPlateFromMyCars() {
		login("13800000001", "123456");
		SelfParkingActivity selfParking = Phone.launch(SelfParkingActivity.class);
		MyCarActivity cars = Phone.launch(MyCarActivity.class);
		click(cars, R.id.btnAddCar);
		Activity a = Phone.next(cars);
		assertEquals("添加车牌", text(a, R.id.tvTitle));

		click(a, R.id.tvSwitch);
		plate(a, "鄂AF12345");
		assertEquals("5", text(a, R.id.green_car_num8));
		click(a, R.id.submit);
		waitToast("新增成功！");
		assertTrue(a.isFinishing());
		assertEquals(List.of("鄂A12345", "鄂AF12345"), Phone.server.cars("13800000001"));
		// AddCarEvent: the self-parking screen shows the new plate
		assertEquals("鄂AF12345", text(selfParking, R.id.tvLicense));
	}

	@Test
	public void plateChecksAndServerRefusal() {
		login("13800000001", "123456");
		Activity a = Phone.launch(MyCarSubmitActivity.class);
		assertEquals("车牌不能为空", submit(a));

		plate(a, "鄂A1234");
		assertEquals("车牌格式错误", submit(a));

		// the delete key clears the filled last box, so the blue plate is 6 long again
		plate(a, "5");
		a.findViewById(R.id.ivDeleteLetter).performClick();
		assertEquals("车牌格式错误", submit(a));

		// 7 characters are too few for a green plate
		click(a, R.id.tvSwitch);
		plate(a, "鄂A12345");
		assertEquals("车牌格式错误", submit(a));

		// back on the blue plate, its last box filled: the server refuses a plate that is taken
		click(a, R.id.tvSwitch);
		click(a, R.id.et_car_license_inputbox7);
		plate(a, "5");
		click(a, R.id.submit);
		waitToast("该车牌已被绑定");
		assertFalse(a.isFinishing());
		assertEquals(List.of("鄂A12345"), Phone.server.cars("13800000001"));
	}

	@Test
	public void newUserMustAddACar() {
		RegisterActivity r = Phone.launch(RegisterActivity.class);
		type(r, R.id.phone, "13900000009");
		click(r, R.id.btnGetCode);
		Phone.waitUntil("code", () -> Phone.server.lastCode("13900000009") != null);
		type(r, R.id.sign_text, Phone.server.lastCode("13900000009"));
		type(r, R.id.user_pwd, "abc123");
		type(r, R.id.user_pwd_confirm, "abc123");
		click(r, R.id.btnRegister);
		Phone.waitUntil("registered", r::isFinishing);
		Activity a = Phone.next(r);

		// after registration neither back path leaves
		click(a, R.id.ivBack);
		assertEquals("请先添加车辆", toast());
		ShadowToast.reset();
		a.onBackPressed();
		assertEquals("请先添加车辆", toast());
		assertFalse(a.isFinishing());

		plate(a, "鄂C54321");
		click(a, R.id.submit);
		waitToast("新增成功！");
		assertTrue(a.isFinishing());
		assertEquals(List.of("鄂C54321"), Phone.server.cars("13900000009"));
	}
}
