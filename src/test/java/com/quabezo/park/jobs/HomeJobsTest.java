/*
 * Runs the start-up and home screens under Robolectric, checking which screen starts next, what is
 * drawn and what lands in the app prefs. Splash tests first write the prefs a previous start would
 * leave. They then advance the main looper's clock with idle so the countdown and delayed starts
 * run, and started reads the intents a screen queued. Other tests change the environment before
 * launching: they remove the network, deny the location permissions or move the fake location. The
 * last test installs a security manager so the app's System.exit call becomes an exception the
 * test can catch.
 */
package com.quabezo.park.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quabezo.park.JobTest;
import com.quabezo.park.R;
import com.quabezo.park.activity.GuidePageActivity;
import com.quabezo.park.activity.LoginActivity;
import com.quabezo.park.activity.MainActivity;
import com.quabezo.park.activity.MyCarSubmitActivity;
import com.quabezo.park.activity.WebViewActivity;
import com.quabezo.park.activity.WelcomeActivity;
import com.yy.activity.YYActivityManage;
import com.yy.activity.YYApplication;
import com.yy.utils.YYAppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.security.Permission;
import java.time.Duration;

import stubs.host.Phone;

/** The splash advert, the first-use guide, the home screen and leaving the app. */
public class HomeJobsTest extends JobTest {

	@Test
	public void splashAdvertCountsDownThenOpensMain() {
		// Without these prefs the welcome screen opens the guide instead, as the first-start test
		// shows.
		startedBefore();
		WelcomeActivity w = Phone.launch(WelcomeActivity.class);
		View launchImage = w.findViewById(R.id.ivWelcome);
		// The launch image hides once the advert is shown and the countdown begins.
		Phone.waitUntil("the countdown", () -> launchImage.getVisibility() == View.GONE);
		assertTrue(((ImageView) w.findViewById(R.id.ivAdvert)).getDrawable() != null);
		float sweep = ring(w);
		// Part-way through the countdown the ring has swept some, but less than half, of a full
		// turn, and nothing has been started yet.
		assertTrue("ring " + sweep, sweep > 0 && sweep < 180);
		assertNull(shadowOf(w).peekNextStartedActivity());
		idle(2000);
		// After 2000 ms more of looper time the ring is full at 360 degrees and the main screen
		// has been started.
		assertEquals(360f, ring(w), 0.01f);
		Intent main = shadowOf(w).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// With no advert tapped, the advert URL extra is empty.
		assertEquals("", main.getStringExtra("ADVERT_WEB_URL"));
		assertTrue(w.isFinishing());
	}

	@Test
	public void tapOnSplashAdvertOpensItsPage() {
		startedBefore();
		WelcomeActivity w = Phone.launch(WelcomeActivity.class);
		Phone.waitUntil("the countdown", () -> w.findViewById(R.id.ivWelcome).getVisibility() == View.GONE);
		click(w, R.id.ivAdvert);
		// Tapping the advert starts the main screen, and that screen starts the advert page, so
		// two hops of Phone.next reach the page.
		Activity page = Phone.next(Phone.next(w));
		assertEquals("新用户停车优惠", text(page, R.id.tvTitle));
		assertEquals("http://api.carpark.example/ad-newuser.html", loaded(page));
		// Drains every intent queued so far, so the check after idling sees only starts caused by
		// the countdown.
		while (shadowOf(w).getNextStartedActivity() != null) {
			// the screens opened so far
		}
		idle(3000);
		assertNull("the countdown opened the main screen again", shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void splashSkipAndNoNetworkLeaveAtOnce() {
		startedBefore();
		WelcomeActivity w = Phone.launch(WelcomeActivity.class);
		Phone.waitUntil("the countdown", () -> w.findViewById(R.id.ivWelcome).getVisibility() == View.GONE);
		click(w, R.id.tvJump);
		// Skip starts the main screen at once, and the idle that follows shows the countdown
		// queues nothing more.
		assertEquals(MainActivity.class, started(w));
		idle(3000);
		assertNull(shadowOf(w).getNextStartedActivity());

		// skipped before the advert came: its arrival opens nothing more
		WelcomeActivity early;
		// The launch and the skip run while this thread holds Phone.server's monitor. The advert
		// is awaited only afterwards, so its arrival follows the skip.
		synchronized (Phone.server) {
			early = Phone.launch(WelcomeActivity.class);
			click(early, R.id.tvJump);
		}
		assertEquals(MainActivity.class, started(early));
		ImageView ad = early.findViewById(R.id.ivAdvert);
		Phone.waitUntil("the advert", () -> ad.getDrawable() != null);
		idle(3000);
		assertNull(shadowOf(early).getNextStartedActivity());

		// With no active network, the welcome screen goes straight to the main screen.
		offline();
		assertEquals(MainActivity.class, started(Phone.launch(WelcomeActivity.class)));
	}

	@Test
	public void firstStartShowsTheGuideThenNotAgainUntilAnUpgrade() {
		WelcomeActivity w = Phone.launch(WelcomeActivity.class);
		Activity guide = Phone.next(w);
		assertTrue(guide instanceof GuidePageActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.img_advert);
		// The guide has three pages, and its start button is looked up on the last one, index 2,
		// which is reached without animating.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		Phone.settle();
		Phone.textView(pager, "立即体验").performClick();
		assertTrue(Phone.next(guide) instanceof MainActivity);
		assertTrue(guide.isFinishing());

		offline();
		// Once the guide has been seen, it is skipped on the next start.
		assertEquals(MainActivity.class, started(Phone.launch(WelcomeActivity.class)));
		// A stored version code one below the current one reads as an upgrade, so the guide shows
		// again.
		prefs().edit().putInt("VERSION_CODE", YYAppUtils.getVersionCode() - 1).commit();
		assertEquals(GuidePageActivity.class, started(Phone.launch(WelcomeActivity.class)));
	}

	@Test
	public void homeShowsCityBannerAndWeatherAndPullDownRefreshesThem() {
		MainActivity main = Phone.launch(MainActivity.class);
		ViewPager banner = Phone.find(main.findViewById(R.id.advertBannerView), ViewPager.class);
		// Weather and banner load asynchronously, so the wait covers both a non-empty city and two
		// banner pages.
		Phone.waitUntil("weather and banner", () -> text(main, R.id.tvCity).length() > 0 && banner.getAdapter().getCount() == 2);
		// The full city name is stored in the prefs, while the home screen shows the short form.
		assertEquals("武汉市", prefs().getString("CITY", ""));
		assertWeather(main, "武汉", "18℃", "多云", "良", R.mipmap.icon_weather_cloud);

		Phone.setLocation(39.9042, 116.4074, "北京市", "东城区", "北京市东城区东长安街");
		ViewGroup pull = (ViewGroup) main.findViewById(R.id.pull_refresh_scrollview);
		// Dragging the scroll view down by 300 starts a refresh that uses the new location.
		drag(pull, 300);
		assertEquals("正在刷新...", text(pull.getChildAt(0)));
		Phone.waitUntil("the new city", () -> text(main, R.id.tvCity).equals("北京") && banner.getAdapter().getCount() == 1);
		assertEquals("北京市", prefs().getString("CITY", ""));
		assertWeather(main, "北京", "5℃", "晴", "轻度污染", R.mipmap.icon_weather_sunny);
		// Passes once the refresh header has been hidden after the reload.
		assertNull("the refresh header stays", text(pull.getChildAt(0)));

		banner.getChildAt(0).performClick();
		Activity page = Phone.next(main);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("详情", text(page, R.id.tvTitle));
		assertEquals("http://api.carpark.example/ad-coupons.html", loaded(page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ivOther).getVisibility());
	}

	@Test
	public void revokedLocationPermissionIsReportedAndTheBuiltInBannerStays() {
		// Both location permissions are denied before launch, so no city is resolved.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity main = Phone.launch(MainActivity.class);
		waitToast("请检查是否禁用获取位置信息权限");
		ViewPager banner = Phone.find(main.findViewById(R.id.advertBannerView), ViewPager.class);
		assertEquals(1, banner.getAdapter().getCount());
		// The banner keeps its single built-in image, and CITY stays empty.
		assertEquals(R.mipmap.icon_main_banner, shadowOf(((ImageView) banner.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("", prefs().getString("CITY", ""));
	}

	@Test
	public void drawerShowsTheUser() {
		MainActivity guest = Phone.launch(MainActivity.class);
		click(guest, R.id.ivDrawer);
		DrawerLayout drawer = (DrawerLayout) guest.findViewById(R.id.drawer_layout);
		View window = guest.getWindow().getDecorView();
		Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		Phone.waitUntil("the drawer", () -> {
			window.draw(screen); // the frames that the display would draw while the drawer slides in
			return drawer.isDrawerOpen(Gravity.LEFT);
		});
		// A guest sees the login prompt and the default avatar; after login, a fresh home screen
		// shows the user's name.
		assertEquals("登录", text(guest, R.id.tvName));
		assertEquals(R.mipmap.ic_accounts, shadowOf(((ImageView) guest.findViewById(R.id.ivAvatar)).getDrawable()).getCreatedFromResId());

		login("13800000001", "123456");
		assertEquals("demo", text(Phone.launch(MainActivity.class), R.id.tvName));
	}

	/** No other home screen is open here, so only the start can send the user to add a car. */
	@Test
	public void aCarlessUserIsSentToAddACarAtStart() {
		String phone = "13900000009";
		LoginActivity login = Phone.launch(LoginActivity.class);
		type(login, R.id.etUserPhone, phone);
		click(login, R.id.btnGetCode);
		waitToast("获取成功");
		type(login, R.id.etUserCode, Phone.server.lastCode(phone));
		click(login, R.id.btnCodeLogin);
		Phone.waitUntil("login", login::isFinishing);
		MainActivity main = Phone.launch(MainActivity.class);
		// The add-car screen is started after launch rather than during it, so the test waits for
		// the queued intent.
		Phone.waitUntil("the add-car screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Activity addCar = Phone.next(main);
		assertTrue(addCar instanceof MyCarSubmitActivity);
		// Its back icon is hidden, yet here the system back still closes it, unlike right after
		// registration.
		assertEquals(View.INVISIBLE, addCar.findViewById(R.id.ivBack).getVisibility());
		assertTrue(Phone.server.cars(phone).isEmpty());
		addCar.onBackPressed();
		assertTrue(addCar.isFinishing());
	}

	@Test
	public void backTwiceWithinTheTimeClosesTheApp() {
		MainActivity main = Phone.launch(MainActivity.class);
		// The first back press only shows the prompt.
		main.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		// checkPermission allows everything, so only checkExit differs: System.exit throws with
		// its status in the message instead of ending the test run.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removing the manager in finally lets later tests run and exit normally.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		// Before exiting, every screen the application tracked has been finished.
		for (YYActivityManage screen : YYApplication.getListActivitys()) {
			assertTrue(((Activity) screen).isFinishing());
		}
	}

	// ---- what a person sees or does ----

	/** The prefs a previous start left: the guide of this version seen, the city known. */
	private static void startedBefore() {
		// IS_FIRST_USE set to false with the current version code marks the guide as seen, and a
		// known city is stored as well.
		prefs().edit().putBoolean("IS_FIRST_USE", false).putInt("VERSION_CODE", YYAppUtils.getVersionCode())
				.putString("CITY", "武汉市").commit();
	}

	private static void offline() {
		// A null active network is how the app sees being offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private static void idle(long ms) {
		// Runs the main-looper tasks that fall due within ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Class<?> started(Activity from) {
		// Consumes the next queued start and returns null when none is queued; an unknown class
		// name becomes a test failure.
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			return i == null ? null : Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The swept angle of the countdown ring as it draws now. */
	private static float ring(Activity a) {
		// Draws the countdown view on a 400 × 400 canvas and reads the sweep of the last arc
		// drawn, which is the ring as it stands now.
		Canvas c = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		a.findViewById(R.id.countdownView).draw(c);
		ShadowCanvas s = shadowOf(c);
		return s.getDrawnArc(s.getArcPaintHistoryCount() - 1).sweepAngle;
	}

	private static String text(View v) {
		// Gives null for a view that is not visible, so callers can tell a hidden view from an
		// empty one.
		return v.getVisibility() == View.VISIBLE ? ((android.widget.TextView) v).getText().toString() : null;
	}

	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.wv_url)).getLastLoadedUrl();
	}

	private static void assertWeather(Activity a, String city, String temp, String weather, String air, int icon) {
		assertEquals(city, text(a, R.id.tvCity));
		assertEquals(temp, text(a, R.id.tvTemp));
		assertEquals(weather, text(a, R.id.tvDescribe));
		assertEquals(air, text(a, R.id.tvAirCondition));
		// The icon is compared by the resource id its drawable was created from.
		assertEquals(icon, shadowOf(((ImageView) a.findViewById(R.id.ivWeather)).getDrawable()).getCreatedFromResId());
	}


}
