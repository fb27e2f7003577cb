/*
 * Drives the app's parking screens through Robolectric as a user would: the map of nearby lots,
 * search and voice search, route guidance, a lot's own map page, and the list of my parking with
 * locking, self-pay and self-parking. Helpers read the shown lots from the map's marker views,
 * using the ParkingLot each marker carries, then tap them or move the map with synthetic touches.
 * Server data and login come from the JobTest helpers seed and login. Each test waits with
 * Phone.waitUntil for results that arrive later, and only then asserts on view texts, visibility
 * and started screens.
 */
package com.quabezo.park.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.JsonParser;
import com.quabezo.park.JobTest;
import com.quabezo.park.R;
import com.quabezo.park.activity.DiscoverSpacesActivity;
import com.quabezo.park.activity.MyOrderListActivity;
import com.quabezo.park.activity.ParkInfo;
import com.quabezo.park.activity.SelfParkingActivity;
import com.quabezo.park.model.ParkingLot;
import com.quabezo.park.view.IphoneProgersssDialog;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.host.Phone;

/** Finding lots on the map, searching, driving there, and my parking. */
public class ParkingJobsTest extends JobTest {
	/**
	 * Lists of these names are compared in the order the markers appear among the map view's
	 * children, so both the order and the spelling must match.
	 */
	static final String JHL = "江汉路步行街停车场", WHGC = "武汉广场地下停车场", JFDD = "解放大道路侧泊位", ZSGY = "中山公园停车场", GGGC = "光谷广场停车场";

	/**
	 * Keeps, in child order, only the map view's direct children whose tag is a Marker; any other
	 * child is skipped.
	 */
	static List<View> markerViews(Activity a) {
		ViewGroup map = a.findViewById(R.id.mapView);
		List<View> l = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) {
				l.add(map.getChildAt(i));
			}
		}
		return l;
	}

	/** The lots shown as markers, by name. */
	static List<String> lots(Activity a) {
		List<String> l = new ArrayList<>();
		for (View v : markerViews(a)) {
			// Each marker's extra-info bundle holds its lot under the key "pLot"; the lot's name
			// is what the tests compare.
			l.add(((ParkingLot) ((Marker) v.getTag()).getExtraInfo().getSerializable("pLot")).getName());
		}
		return l;
	}

	static void waitLots(Activity a, List<String> expected) {
		// Uses List.equals, so a missing, extra or reordered lot keeps the wait going.
		Phone.waitUntil("lots " + expected, () -> lots(a).equals(expected));
	}

	static void tapLot(Activity a, String name) {
		// lots() and markerViews() walk the same children in the same order, so a name's index in
		// one is its view's index in the other; an unknown name gives -1 and get throws.
		markerViews(a).get(lots(a).indexOf(name)).performClick();
		Phone.settle();
	}

	/** The map opened at my position, with its lots loaded. */
	static DiscoverSpacesActivity openMap(List<String> expected) {
		// Waits for exactly the expected lots in the expected order, so callers get a map whose
		// first load has finished.
		DiscoverSpacesActivity a = Phone.launch(DiscoverSpacesActivity.class);
		waitLots(a, expected);
		return a;
	}

	static MapStatus status(Activity a) {
		return ((MapView) a.findViewById(R.id.mapView)).getMap().getMapStatus();
	}

	/** Drags the map with a finger until its centre is at the given place. */
	static void dragTo(Activity a, double lat, double lng) {
		MapView map = a.findViewById(R.id.mapView);
		MapStatus s = status(a);
		// Screen pixels per degree of longitude: a 256-pixel world that doubles with each zoom
		// level, spread over 360 degrees and scaled by display density. At zoom 15 and density 1
		// that is 256 × 32768 / 360 ≈ 23302 px per degree.
		double ppd = 256 * Math.pow(2, s.zoom) / 360 * map.getResources().getDisplayMetrics().density;
		// A finger moving right pulls the view west, so a target east of the centre needs a
		// negative dx; at the example scale, 0.026° east is about -606 px.
		float dx = (float) (-(lng - s.target.longitude) * ppd);
		// A degree of latitude takes 1/cos(latitude) times more pixels than one of longitude on
		// this projection (about 1/0.861 near 30.59°N), and dragging down brings the north into
		// view, so a target to the north gives a positive dy.
		float dy = (float) ((lat - s.target.latitude) * ppd / Math.cos(Math.toRadians(s.target.latitude)));
		// The drag starts at the view's centre so the whole offset stays within the view.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t so they form one gesture, with its single move 50 ms
		// after the down.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Phone.settle();
	}

	/** Requests started so far: each shows its loading spinner. */
	static long requests() {
		// Counts every IphoneProgersssDialog ever shown, so comparing counts before and after an
		// action tells whether that action sent a request.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof IphoneProgersssDialog).count();
	}

	@Test
	public void findLotsOnTheMap() {
		DiscoverSpacesActivity a = openMap(List.of(WHGC, JHL, JFDD, ZSGY));
		// The map opens centred on the device's position, 30.5928, 114.3055.
		assertEquals(30.5928, status(a).target.latitude, 1e-6);
		assertEquals(114.3055, status(a).target.longitude, 1e-6);

		tapLot(a, JHL);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutRule).getVisibility());
		assertEquals(JHL, text(a, R.id.tvParkName));
		assertEquals("2.1km", text(a, R.id.tvParkDistance));
		assertEquals("36/120", text(a, R.id.tvParkFreeNum));
		assertEquals("15分钟", text(a, R.id.tvParkFreeTime));
		assertEquals("5.0元/小时", text(a, R.id.tvParkCharge));
		click(a, R.id.tvRuleDetail);
		assertEquals("收起", text(a, R.id.tvRuleDetail));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutRuleContent).getVisibility());
		assertEquals("首15分钟免费，之后每小时5元", text(a, R.id.tvRuleContent).trim());
		// With the rule text expanded, back first collapses it.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.layoutRuleContent).getVisibility());

		// A click on the map itself, away from any marker, hides the lot's panel.
		a.findViewById(R.id.mapView).performClick();
		Phone.settle();
		assertEquals(View.GONE, a.findViewById(R.id.layoutRule).getVisibility());

		// the device moves 8 km north: the distance follows the next fix
		Phone.setLocation(30.6648, 114.3055, "武汉市", "江岸区", "湖北省武汉市江岸区");
		// Two seconds of main-looper time let the new position reach the screen before the next
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tapLot(a, WHGC);
		// The fix is 0.072° of latitude further north, so the distance to this lot changes to
		// 9.0km.
		assertEquals("9.0km", text(a, R.id.tvParkDistance));
	}

	@Test
	public void mapControlsFiltersAndTheReloadAfter3000m() {
		DiscoverSpacesActivity a = openMap(List.of(WHGC, JHL, JFDD, ZSGY));
		BaiduMap map = ((MapView) a.findViewById(R.id.mapView)).getMap();
		// The first click turns traffic on and colours the label; the second turns it off again.
		click(a, R.id.tvTraffic);
		assertTrue(map.isTrafficEnabled());
		assertEquals(Color.parseColor("#48b4ff"), ((TextView) a.findViewById(R.id.tvTraffic)).getCurrentTextColor());
		click(a, R.id.tvTraffic);
		assertFalse(map.isTrafficEnabled());
		float zoom = status(a).zoom;
		click(a, R.id.ivMapJia);
		// Each zoom click changes the level by exactly one, so one up and two down end one level
		// below the start.
		assertEquals(zoom + 1, status(a).zoom, 0);
		click(a, R.id.ivMapJian);
		click(a, R.id.ivMapJian);
		assertEquals(zoom - 1, status(a).zoom, 0);

		// type filters: roadside, car parks, charged, all
		click(a, R.id.ivParkType);
		// Each filter reloads the markers; roadside keeps only JFDD, and the charged filter drops
		// ZSGY.
		click(a, R.id.rbRoad);
		waitLots(a, List.of(JFDD));
		click(a, R.id.ivParkType);
		click(a, R.id.rbParkinglot);
		waitLots(a, List.of(WHGC, JHL, ZSGY));
		click(a, R.id.ivParkType);
		click(a, R.id.rbMoney);
		waitLots(a, List.of(WHGC, JHL, JFDD));
		click(a, R.id.ivParkType);
		click(a, R.id.rbAll);
		waitLots(a, List.of(WHGC, JHL, JFDD, ZSGY));

		// 2.5 km east: no reload, the lots stay; refresh loads them at the map's centre (none there)
		long sent = requests();
		// 0.026° of longitude here is about 2.5 km, under the 3000 m reload distance, so no
		// request is sent and the four lots stay.
		dragTo(a, 30.5928, 114.3315);
		assertEquals(sent, requests());
		assertEquals(4, lots(a).size());
		click(a, R.id.ivMapRefresh);
		// Refresh asks at the map's current centre, where the test data has no lots.
		waitLots(a, List.of());
		// locate: back to my position and its lots
		click(a, R.id.ivMapLoc);
		waitLots(a, List.of(WHGC, JHL, JFDD, ZSGY));
		assertEquals(114.3055, status(a).target.longitude, 1e-6);

		// more than 3000 m from the last load: the lots there
		sent = requests();
		// About 13 km from the position of the last load, so the drag itself must send one request
		// and show the lots there.
		dragTo(a, 30.5050, 114.3980);
		assertEquals(sent + 1, requests());
		waitLots(a, List.of(GGGC));
	}

	@Test
	public void noLocationPermissionIsToldOnce() {
		// Both permissions are denied before launch so the screen never gets a position.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		DiscoverSpacesActivity a = Phone.launch(DiscoverSpacesActivity.class);
		waitToast("请检查是否禁用获取位置信息权限");
		int shown = ShadowToast.shownToastCount();
		// Three more seconds of main-looper time must bring no second toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, ShadowToast.shownToastCount());
		assertTrue(lots(a).isEmpty());

		// a lot found by search: with no position of mine, no distance and no "too close" for its route
		Phone.waitUntil("navi", BaiduNaviManager::isNaviInited);
		click(a, R.id.tvSearchKey);
		Activity s = Phone.next(a);
		type(s, R.id.searchkey, "光谷");
		ListView list = s.findViewById(R.id.view_incidents);
		Phone.waitUntil("suggestions", () -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Hands the search screen's result back to the map screen, which then loads lots around
		// the picked place.
		Phone.returnResult(a, s);
		waitLots(a, List.of(GGGC));
		tapLot(a, GGGC);
		// Without a position of the device, the distance text stays empty.
		assertEquals("", text(a, R.id.tvParkDistance));
		click(a, R.id.layoutParkNav);
		// An unchanged toast count shows the route press gave no too-close warning.
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void searchAPlaceAndKeepTheHistory() {
		DiscoverSpacesActivity a = openMap(List.of(WHGC, JHL, JFDD, ZSGY));
		click(a, R.id.tvSearchKey);
		Activity s = Phone.next(a);
		type(s, R.id.searchkey, "广场");
		ListView list = s.findViewById(R.id.view_incidents);
		// only the places in my city
		Phone.waitUntil("suggestions", () -> list.getChildCount() == 1);
		assertEquals("光谷广场", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
		assertEquals("武汉市洪山区", ((TextView) list.getChildAt(0).findViewById(R.id.tvAddress)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(s.isFinishing());
		// The chosen place comes back as the search screen's result and becomes the map's search
		// text and centre.
		Phone.returnResult(a, s);
		assertEquals("光谷广场", text(a, R.id.tvSearchKey));
		waitLots(a, List.of(GGGC));
		assertEquals(30.5092, status(a).target.latitude, 1e-6);
		// locate clears the search text
		click(a, R.id.ivMapLoc);
		assertEquals("", text(a, R.id.tvSearchKey));

		// the history lists the place once, even when picked again; clearAll empties it
		for (int i = 0; i < 2; i++) {
			click(a, R.id.tvSearchKey);
			s = Phone.next(a);
			ListView history = s.findViewById(R.id.view_incidents);
			// The history list is filled after the screen starts, so the test settles before
			// counting.
			Phone.settle();
			assertEquals(1, history.getAdapter().getCount());
			history.performItemClick(history.getChildAt(0), 0, 0);
		}
		click(a, R.id.tvSearchKey);
		s = Phone.next(a);
		click(s, R.id.clearAll);
		assertEquals(0, ((ListView) s.findViewById(R.id.view_incidents)).getAdapter().getCount());
		s.finish();
		click(a, R.id.tvSearchKey);
		s = Phone.next(a);
		ListView empty = s.findViewById(R.id.view_incidents);
		// After clearAll the reopened screen may have no adapter or an empty one; both count as an
		// empty history.
		assertTrue(empty.getAdapter() == null || empty.getAdapter().getCount() == 0);

		// a name with "#" in it is kept in the history too
		type(s, R.id.searchkey, "1#楼");
		Phone.waitUntil("suggestions", () -> empty.getChildCount() == 1);
		empty.performItemClick(empty.getChildAt(0), 0, 0);
		Phone.returnResult(a, s);
		assertEquals("武汉天地1#楼", text(a, R.id.tvSearchKey));
		click(a, R.id.tvSearchKey);
		assertEquals(1, ((ListView) Phone.next(a).findViewById(R.id.view_incidents)).getAdapter().getCount());
	}

	@Test
	public void searchByVoice() {
		DiscoverSpacesActivity a = openMap(List.of(WHGC, JHL, JFDD, ZSGY));
		click(a, R.id.ivVoiceInput);
		Activity s = Phone.next(a);
		assertEquals("请开始说话…", toast());
		// The dictated text, without its final full stop, becomes the search key and drives the
		// suggestions.
		speak("黄鹤楼。");
		assertEquals("黄鹤楼", text(s, R.id.searchkey));
		ListView list = s.findViewById(R.id.view_incidents);
		Phone.waitUntil("suggestions", () -> list.getChildCount() == 1);
		assertEquals("黄鹤楼", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

		// saying nothing: the speech service's error
		click(s, R.id.btn_voice_input);
		// Empty words make the speech service report an error, shown as a toast, and the search
		// key stays empty.
		speak("");
		assertTrue(toast(), toast().startsWith("您好像没有说话哦"));
		assertEquals("", text(s, R.id.searchkey));
	}

	/** Types the words in the dictation dialog and ends the speech. */
	static void speak(String words) {
		// The dictation dialog is the latest alert dialog shown; its first EditText receives the
		// words.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = Phone.find(d.getWindow().getDecorView(), EditText.class);
		input.setText(words);
		// The positive button ends the speech, and settling lets its result reach the screen.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.settle();
	}

	@Test
	public void driveToALot() {
		DiscoverSpacesActivity a = openMap(List.of(WHGC, JHL, JFDD, ZSGY));
		Phone.waitUntil("navi", BaiduNaviManager::isNaviInited);
		tapLot(a, JHL);
		click(a, R.id.layoutParkNav);
		Activity guide = Phone.next(a);
		// The guidance screen's content is a single TextView holding the route description.
		String route = ((TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		// The lot's coordinates appear with six decimals.
		assertTrue(route, route.contains("终点：" + JHL + "（30.580000, 114.290000）"));
		assertTrue(route, route.contains("直线距离：2.1公里"));
	}

	@Test
	public void aLotCloserThan50mHasNoRoute() {
		// This position is 0.0003° north and 0.0002° east of JHL at 30.58, 114.29: about 33 m and
		// 19 m, so √(33² + 19²) ≈ 38 m. The lot order changes with the position, so the list is
		// given again.
		Phone.setLocation(30.5803, 114.2902, "武汉市", "江汉区", "湖北省武汉市江汉区江汉路");
		DiscoverSpacesActivity a = openMap(List.of(JHL, WHGC, ZSGY, JFDD));
		Phone.waitUntil("navi", BaiduNaviManager::isNaviInited);
		tapLot(a, JHL);
		assertEquals("38m", text(a, R.id.tvParkDistance));
		click(a, R.id.layoutParkNav);
		assertEquals("距离过近无法导航", toast());
		// A null next activity shows that no guidance screen was started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aLotsOwnMap() {
		DiscoverSpacesActivity a = openMap(List.of(WHGC, JHL, JFDD, ZSGY));
		tapLot(a, JHL);
		// Only a lot that has its own map page shows the button for it: JHL does not, WHGC does.
		assertEquals(View.GONE, a.findViewById(R.id.layoutParkMap).getVisibility());
		tapLot(a, WHGC);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutParkMap).getVisibility());
		click(a, R.id.layoutParkMap);
		Activity b = Phone.next(a);
		assertEquals("二级导航", text(b, R.id.tvTitle));
		assertEquals("http://api.carpark.example/bn-wuhan-square.html",
				shadowOf((android.webkit.WebView) b.findViewById(R.id.wv_url)).getLastLoadedUrl());
	}

	/** Row i of my parking list, once it shows the fee. */
	static View parkRow(Activity p, int i) {
		// The list's first child comes before the data rows, so row i is child i + 1.
		ListView list = ((PullToRefreshListView) p.findViewById(R.id.lvParks)).getRefreshableView();
		// A row counts as ready once its fee text is non-empty, because rows are drawn before
		// their fees arrive.
		Phone.waitUntil("parking row " + i, () -> list.getChildCount() > i + 1
				&& !((TextView) list.getChildAt(i + 1).findViewById(R.id.cost)).getText().toString().isEmpty());
		return list.getChildAt(i + 1);
	}

	/**
	 * Reads a TextView's text within a row rather than within an activity.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void seeMyParking() throws Exception {
		// Adds a second log, a self-parking entry started 10 minutes ago for lot 1 and space 2, so
		// the list shows two rows.
		seed(d -> d.getAsJsonArray("logs").add(JsonParser.parseString(
				"{\"id\":2,\"userId\":1,\"lotId\":1,\"spacesId\":2,\"carNumber\":\"自助泊车\",\"optTime\":\"now-10m\"}")));
		login("13800000001", "123456");
		// Built with a controller rather than Phone.launch so the test can later drive pause, stop
		// and destroy itself.
		ActivityController<ParkInfo> c = Robolectric.buildActivity(ParkInfo.class).setup();
		ParkInfo p = c.get();
		View row = parkRow(p, 0);
		assertEquals("鄂A12345", text(row, R.id.carNum));
		assertEquals(JHL, text(row, R.id.lotName));
		assertEquals("T1001（王师傅）", text(row, R.id.tollName));
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
		// The seeded running session began 95 minutes ago. Either this minute or the one before is
		// accepted, because the clock may tick between the server's time and this line.
		long start = System.currentTimeMillis() - 95 * 60000L;
		assertTrue(text(row, R.id.parkTime), List.of(f.format(start), f.format(start - 60000)).contains(text(row, R.id.parkTime)));
		assertTrue(text(row, R.id.timeText), text(row, R.id.timeText).startsWith("1小时35分"));
		// 95 minutes at 5 yuan per started hour
		assertEquals("10.0元", text(row, R.id.cost));
		assertTrue(row.findViewById(R.id.btnPay).isEnabled());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutNormal).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.layoutCountDown).getVisibility());

		// the self-parking row, drawn again for the car, shows its toll name
		assertEquals(View.GONE, parkRow(p, 1).findViewById(R.id.ll_tollName).getVisibility());
		ListView list = ((PullToRefreshListView) p.findViewById(R.id.lvParks)).getRefreshableView();
		// Asks the adapter to draw row 1 again, passing that row's current view as the view to
		// reuse.
		View reused = list.getAdapter().getView(1, list.getChildAt(2), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ll_tollName).getVisibility());

		// closed by the system, the screen redraws no more
		Phone.waitUntil("the answers", () -> !answering());
		Phone.settle();
		// A one-element array lets the anonymous observer increment the count.
		int[] redraws = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		// Tears the screen down fully, then gives three seconds for any pending work; no data-set
		// change may follow.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, redraws[0]);
	}

	@Test
	public void lockAndUnlockMyCar() {
		login("13800000001", "123456");
		ParkInfo p = Phone.launch(ParkInfo.class);
		// The row first shows 锁车, the unlocked state.
		Phone.waitUntil("lock state", () -> text(parkRow(p, 0), R.id.tvLock).equals("锁车"));
		parkRow(p, 0).findViewById(R.id.tvLock).performClick();
		waitToast("锁车成功！");
		// the reload shows the server's new state
		Phone.waitUntil("locked", () -> text(parkRow(p, 0), R.id.tvLock).equals("解锁"));
		parkRow(p, 0).findViewById(R.id.tvLock).performClick();
		waitToast("解锁成功！");
		Phone.waitUntil("unlocked", () -> text(parkRow(p, 0), R.id.tvLock).equals("锁车"));
	}

	/** Self-pay of row 0: confirms and returns the order screen opened. */
	static Activity selfPay(ParkInfo p) {
		// Tapping pay opens the confirmation dialog, which must carry the 15-minute warning.
		parkRow(p, 0).findViewById(R.id.btnPay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("自助缴费确认", ((TextView) d.findViewById(R.id.tvPrompt)).getText().toString());
		assertEquals("请在15分钟之内完成支付并离场，如未完成将继续计费", ((TextView) d.findViewById(R.id.tvDetail)).getText().toString());
		d.findViewById(R.id.tvConfirm).performClick();
		// Peeks so the started screen stays queued for Phone.next to take.
		Phone.waitUntil("order screen", () -> shadowOf(p).peekNextStartedActivity() != null);
		return Phone.next(p);
	}

	@Test
	public void payMyRunningFeeMyself() {
		login("13800000001", "123456");
		Activity o = selfPay(Phone.launch(ParkInfo.class));
		assertEquals("支付停车费", text(o, R.id.tvTitle));
		assertEquals("鄂A12345", text(o, R.id.tvUnpayTitle));
		assertEquals(JHL, text(o, R.id.tvAddress));
		assertEquals("10.00元", text(o, R.id.tvTotalSum));
		assertEquals(View.VISIBLE, o.findViewById(R.id.btnPay).getVisibility());
	}

	@Test
	public void paidSessionCountsDownToDeparture() {
		login("13800000001", "123456");
		Activity o = selfPay(Phone.launch(ParkInfo.class));
		click(o, R.id.rbPayTypeYuE);
		click(o, R.id.btnPay);
		waitToast("支付成功");
		// Paying the 10.00 fee from the balance leaves 490.0, so the account held 500 before.
		assertEquals(490.0, Phone.server.balance("13800000001"), 1e-9);

		View row = parkRow(Phone.launch(ParkInfo.class), 0);
		assertEquals(View.GONE, row.findViewById(R.id.layoutNormal).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutCountDown).getVisibility());
		assertEquals("请在15分钟之内离场，否则将继续计费", text(row, R.id.tvCountDownPrompt));
		// Accepts 15:00 or any time from 14:00 to 14:59, since the countdown may tick before the
		// row is read.
		assertTrue(text(row, R.id.tvCountDownTime), text(row, R.id.tvCountDownTime).matches("15:00|14:[0-5]\\d"));
		assertEquals("0.0元", text(row, R.id.cost));
		assertFalse(row.findViewById(R.id.btnPay).isEnabled());
	}

	@Test
	public void anUnpaidBillComesBeforeSelfParking() {
		login("13800000001", "123456");
		ParkInfo p = Phone.launch(ParkInfo.class);
		click(p, R.id.ivOther);
		// The latest dialog can be a loading spinner, so the wait also requires a showing dialog
		// with a confirm button.
		Phone.waitUntil("bill prompt", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm) != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
		assertEquals(MyOrderListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void parkMyselfAtABerth() throws Exception {
		login("13800000002", "654321");
		ParkInfo p = Phone.launch(ParkInfo.class);
		// The second user has no parking, so the empty view shows.
		Phone.waitUntil("no parking", () -> p.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		click(p, R.id.ivOther);
		Phone.waitUntil("self parking", () -> shadowOf(p).peekNextStartedActivity() != null);
		Activity s = Phone.next(p);
		assertEquals("自助停车", text(s, R.id.tvTitle));
		click(s, R.id.btnConfirm);
		// An empty berth number is refused before any request.
		assertEquals("请输入泊位号", toast());
		type(s, R.id.etCodeText, "X999");
		click(s, R.id.btnConfirm);
		waitToast("泊位编号不存在");
		type(s, R.id.etCodeText, "A002");
		click(s, R.id.btnConfirm);
		waitToast("停车成功");
		assertTrue(s.isFinishing());

		// while the screen is away its camera is free for other apps, and taken again on return
		ActivityController<SelfParkingActivity> c = Robolectric.buildActivity(SelfParkingActivity.class).setup();
		Field camera = SelfParkingActivity.class.getDeclaredField("camera");
		camera.setAccessible(true);
		// The camera is read before pause so the released instance can still be checked
		// afterwards; after resume the field is read again.
		Camera held = (Camera) camera.get(c.get());
		c.pause();
		assertTrue(shadowOf(held).isReleased());
		c.resume();
		assertFalse(shadowOf((Camera) camera.get(c.get())).isReleased());

		View row = parkRow(Phone.launch(ParkInfo.class), 0);
		assertEquals("自助泊车", text(row, R.id.carNum));
		// A self-parking row names the lot with its berth appended and has no lock button.
		assertEquals(JHL + "-A002", text(row, R.id.lotName));
		assertEquals(View.GONE, row.findViewById(R.id.tvLock).getVisibility());
		// within the free minutes: no fee, nothing to pay
		assertEquals("0.0元", text(row, R.id.cost));
		assertFalse(row.findViewById(R.id.btnPay).isEnabled());
	}
}
