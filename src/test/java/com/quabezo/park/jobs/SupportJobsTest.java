/*
 * Tests the support screens: the paged notices list with pull gestures, invite and advert sharing,
 * the QR code read back with ZXing, the customer-service and feedback web pages, update checks
 * with the APK download, a network failure, the about screen, and two screens started by intent
 * extras. Private helpers at the end open the home screen, wait for the update offer, perform and
 * check shares through Platform.lastShare, read QR images and scroll lists. Every test waits with
 * Phone.waitUntil for answers that arrive later before it asserts.
 */
package com.quabezo.park.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quabezo.park.JobTest;
import com.quabezo.park.R;
import com.quabezo.park.activity.AboutActivity;
import com.quabezo.park.activity.GetCouponsActivity;
import com.quabezo.park.activity.LoginActivity;
import com.quabezo.park.activity.MainActivity;
import com.quabezo.park.activity.MyOrderDetailsActivity;
import com.quabezo.park.activity.NoticeActivity;
import com.quabezo.park.activity.NoticeDetailsActivity;
import com.quabezo.park.activity.RecommendActivity;
import com.quabezo.park.activity.SettingsActivity;
import com.quabezo.park.activity.SettingsFeedbackActivity;
import com.quabezo.park.activity.WebViewActivity;
import com.quabezo.park.model.Notice;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import cn.sharesdk.framework.Platform;
import stubs.host.Phone;

/** Messages, invite and share, customer service, feedback, update, about, and two screens started by extras. */
public class SupportJobsTest extends JobTest {

	/** The city's notices in pages of 20, pull-up appends, pull-down reloads; a tap opens the url or the content. */
	@Test
	public void readNotices() throws Exception {
		// Adds 25 Wuhan notices with ids 100 to 124, each 100 + k hours old and so older than the
		// notices already there.
		seed(s -> {
			JsonArray notices = s.getAsJsonArray("notices");
			for (int k = 0; k < 25; k++) {
				JsonObject n = new JsonObject();
				n.addProperty("id", 100 + k);
				n.addProperty("cityName", "武汉市");
				n.addProperty("title", "公告" + k);
				n.addProperty("content", "<p>正文" + k + "</p>");
				n.addProperty("time", "now-" + (100 + k) + "h");
				notices.add(n);
			}
		});
		MainActivity main = home();
		click(main, R.id.item_message);
		NoticeActivity a = (NoticeActivity) Phone.next(main);
		assertEquals("消息中心", text(a, R.id.tvTitle));
		PullToRefreshListView pull = a.findViewById(R.id.lvNotice);
		ListView list = pull.getRefreshableView();
		// 21 is a page of 20 notices plus the list's first, non-notice child.
		Phone.waitUntil("first page", () -> list.getCount() == 21 && list.getChildCount() > 1);
		View row = list.getChildAt(1);
		assertEquals("江汉路停车场收费标准调整", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("自下月起首15分钟免费", ((TextView) row.findViewById(R.id.info)).getText().toString());
		assertEquals(LocalDateTime.now().minusHours(2).format(DateTimeFormatter.ofPattern("MM-dd")),
				((TextView) row.findViewById(R.id.time)).getText().toString());

		// The rest of the city's notices (not Beijing's, not another user's) come after the first 20.
		scrollTo(list, list.getCount() - 1);
		drag(pull, -300);
		// 29 is that first child plus 28 notices: the 20 already shown and the 8 from 公告17 to
		// 公告24.
		Phone.waitUntil("next page", () -> list.getCount() == 29);
		assertEquals("公告17", ((Notice) list.getItemAtPosition(21)).getTitle());
		assertEquals("公告24", ((Notice) list.getItemAtPosition(28)).getTitle());
		scrollTo(list, 0);
		drag(pull, 300);
		// Pull-down drops the loaded pages and loads the first page again.
		Phone.waitUntil("reload", () -> list.getCount() == 21);
		// a page that comes after a reload was asked is not shown
		lateAnswer(() -> {
			scrollTo(list, list.getCount() - 1);
			drag(pull, -300);
			scrollTo(list, 0);
		}, () -> {
			drag(pull, 300);
			Phone.settle();
			assertEquals(21, list.getCount());
		});
		Phone.waitUntil("reload", () -> list.getCount() == 21);

		// Row 1 is a notice with a url; rows 1 to 3 are the three notices already on the server,
		// so row 4 is 公告0, which has only content and is shown through loadDataWithBaseURL.
		list.performItemClick(list.getChildAt(1), 1, 0);
		NoticeDetailsActivity d = (NoticeDetailsActivity) Phone.next(a);
		assertEquals("江汉路停车场收费标准调整", text(d, R.id.tvTitle));
		assertEquals("http://api.carpark.example/notice-1.html", shadowOf((WebView) d.findViewById(R.id.wv_url)).getLastLoadedUrl());
		list.performItemClick(list.getChildAt(4), 4, 0);
		d = (NoticeDetailsActivity) Phone.next(a);
		assertEquals("<p>正文0</p>", shadowOf((WebView) d.findViewById(R.id.wv_url)).getLastLoadDataWithBaseURL().data);
	}

	/** The invite advert fills the screen and the share; 微信, the QR code and the platform chooser. */
	@Test
	public void inviteFriends() throws Exception {
		login("13800000001", "123456");
		RecommendActivity a = Phone.launch(RecommendActivity.class);
		assertEquals("邀请好友", text(a, R.id.tvTitle));
		ImageView bg = a.findViewById(R.id.ivShareBg);
		// Waits for a loaded bitmap exactly twice as wide as it is tall.
		Phone.waitUntil("share image", () -> bg.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 2 * ((BitmapDrawable) bg.getDrawable()).getBitmap().getHeight());
		String url = "http://m.parkapp.example/share.html?id=1";

		share(a.findViewById(R.id.tvShareWeChat));
		assertShared("Wechat", "邀请好友一起停车", url, "找车位、停车缴费，一个应用就够了");

		click(a, R.id.tvShare2Code);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		// The QR image, decoded back to text, must be the share url.
		assertEquals(url, qr((ImageView) qr.findViewById(R.id.iv2Code)));
		qr.dismiss();

		click(a, R.id.ivShare);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.tvShare2Code).getVisibility());
		assertEquals(url, qr((ImageView) chooser.findViewById(R.id.iv2Code)));
		View platforms = chooser.findViewById(R.id.layoutPlatform), code = chooser.findViewById(R.id.layout2Code);
		chooser.findViewById(R.id.tvShare2Code).performClick();
		// The chooser switches pages by making one INVISIBLE and the other VISIBLE; back switches
		// them again.
		Phone.waitUntil("QR page", () -> code.getVisibility() == View.VISIBLE && platforms.getVisibility() == View.INVISIBLE);
		chooser.findViewById(R.id.ivBack).performClick();
		Phone.waitUntil("platforms", () -> platforms.getVisibility() == View.VISIBLE && code.getVisibility() == View.INVISIBLE);
		share(chooser.findViewById(R.id.tvShareWeChatMoments));
		assertShared("WechatMoments", "邀请好友一起停车", url, "找车位、停车缴费，一个应用就够了");
		// A finished share also closes the chooser.
		assertFalse(chooser.isShowing());
	}

	/** Inviting needs a login: logged out, every invite button opens the login screen and nothing is shared. */
	@Test
	public void inviteNeedsLogin() {
		// Cleared first so that a null at the end proves none of the four buttons shared anything.
		Platform.lastShare = null;
		RecommendActivity a = Phone.launch(RecommendActivity.class);
		for (int id : new int[] {R.id.tvShareWeChat, R.id.tvShareQQ, R.id.tvShare2Code, R.id.ivShare}) {
			click(a, id);
			// getNextStartedActivity consumes the intent, so each pass checks the screen started
			// by its own button.
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertNull(Platform.lastShare);
	}

	/** A home banner opens its page with sharing; the chooser (no QR) shares the advert's title, url and remark. */
	@Test
	public void shareAdvertPage() {
		MainActivity main = home();
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.advertBannerView)).getChildAt(0);
		// Waits for both the adapter's two adverts and the pager's two child views before tapping
		// one.
		Phone.waitUntil("banner", () -> banner.getAdapter().getCount() == 2 && banner.getChildCount() == 2);
		banner.getChildAt(0).performClick();
		WebViewActivity w = (WebViewActivity) Phone.next(main);
		assertEquals("详情", text(w, R.id.tvTitle));
		assertEquals("http://api.carpark.example/ad-monthcard.html", shadowOf((WebView) w.findViewById(R.id.wv_url)).getLastLoadedUrl());
		click(w, R.id.ivOther);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals("分享", ((TextView) chooser.findViewById(R.id.tvPlatformTitle)).getText().toString());
		// The advert chooser hides the QR option.
		assertEquals(View.GONE, chooser.findViewById(R.id.tvShare2Code).getVisibility());
		share(chooser.findViewById(R.id.tvShareQQ));
		assertShared("QQ", "月卡在线续费", "http://api.carpark.example/ad-monthcard.html", "月卡到期前7天可在线续费");
	}

	/** 客服中心 opens on the service page, without sharing; the back arrow goes back in the page first. */
	@Test
	public void customerService() {
		SettingsActivity s = Phone.launch(SettingsActivity.class);
		click(s, R.id.layoutService);
		WebViewActivity w = (WebViewActivity) Phone.next(s);
		assertEquals("客服中心", text(w, R.id.tvTitle));
		WebView web = w.findViewById(R.id.wv_url);
		assertEquals("http://api.carpark.example/call/", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, w.findViewById(R.id.ivOther).getVisibility());
		// Two history entries let the WebView go back once.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://api.carpark.example/call/faq.html");
		// The first back goes back within the page; only the second closes the screen.
		click(w, R.id.ivBack);
		assertFalse(w.isFinishing());
		click(w, R.id.ivBack);
		assertTrue(w.isFinishing());
	}

	/** The feedback page loads the url of the type-2 advert. */
	@Test
	public void feedback() {
		MainActivity main = home();
		click(main, R.id.item_feedback);
		Activity f = Phone.next(main);
		assertEquals(SettingsFeedbackActivity.class, f.getClass());
		assertEquals("意见反馈", text(f, R.id.tvTitle));
		WebView web = f.findViewById(R.id.wv_url);
		Phone.waitUntil("feedback page", () -> "http://api.carpark.example/feedback.html".equals(shadowOf(web).getLastLoadedUrl()));
	}

	/** Update at start: the newer version is offered, and 立即更新 downloads it to the SD card with the progress in the drawer. */
	@Test
	public void updateAtStart() throws Exception {
		MainActivity main = home();
		List<String> shown = new ArrayList<>();
		((TextView) main.findViewById(R.id.tvApkDownload)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence t, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence t, int start, int before, int count) {
			}

			public void afterTextChanged(Editable t) {
				shown.add(t.toString());
			}
		});
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitUntil("download", () -> "更新：100%".equals(text(main, R.id.tvApkDownload)));
		assertEquals("更新：0%", shown.get(0));
		assertTrue(shown.toString(), shown.stream().allMatch(t -> t.matches("更新：\\d+%")));
		// The download goes to OKPS/park.apk on external storage; the archive's manifest entry
		// must carry versionCode="2".
		File apk = new File(Environment.getExternalStorageDirectory(), "OKPS/park.apk");
		try (ZipFile z = new ZipFile(apk)) {
			assertTrue(new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8).contains("versionCode=\"2\""));
		}
		// After the download the app starts an install intent with the APK's path and the
		// package-archive type.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	/** Update from Settings: 以后再说 cancels, 立即更新 reaches 100%; a failed download and no newer version are told. */
	@Test
	public void updateFromSettings() throws Exception {
		SettingsActivity s = Phone.launch(SettingsActivity.class);
		click(s, R.id.layoutUpdate);
		// The negative button cancels the update.
		offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.waitUntil("cancel", () -> "更新取消".equals(text(s, R.id.tvApkDownload)));
		click(s, R.id.layoutUpdate);
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitUntil("download", () -> "100%".equals(text(s, R.id.tvApkDownload)));
		// The update item is clickable again once the download ends.
		assertTrue(s.findViewById(R.id.layoutUpdate).isClickable());

		// A download url with nothing behind it makes the next download fail.
		seed(d -> d.getAsJsonObject("version").addProperty("url", "http://api.carpark.example/download/gone.apk"));
		click(s, R.id.layoutUpdate);
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitUntil("failure", () -> "更新失败".equals(text(s, R.id.tvApkDownload)));

		// With the server's version at 1 there is nothing newer, and no offer is shown.
		seed(d -> d.getAsJsonObject("version").addProperty("versionCode", 1));
		click(s, R.id.layoutUpdate);
		waitToast("已是最新版本");
	}

	/** With the backend out of reach, a manual update check and the message list say so. */
	@Test
	public void networkFailuresAreTold() throws Exception {
		int dead;
		// Binding port 0 yields a free port; closing the socket leaves nothing listening there.
		try (ServerSocket free = new ServerSocket(0)) {
			dead = free.getLocalPort();
		}
		String port = System.getProperty("http.proxyPort");
		// Points the HTTP proxy port at that dead port so every request fails to connect.
		System.setProperty("http.proxyPort", String.valueOf(dead));
		try {
			SettingsActivity s = Phone.launch(SettingsActivity.class);
			click(s, R.id.layoutUpdate);
			waitToast("当前网络异常,请检查网络设置");
			// Clears the recorded toasts so the second wait sees a new toast.
			ShadowToast.reset();
			Phone.launch(NoticeActivity.class);
			waitToast("当前网络异常,请检查网络设置");
		} finally {
			// Restores the proxy port even when an assertion fails.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** 关于我们 shows the app's version name. */
	@Test
	public void about() {
		SettingsActivity s = Phone.launch(SettingsActivity.class);
		click(s, R.id.layoutAbout);
		AboutActivity a = (AboutActivity) Phone.next(s);
		assertEquals("关于我们", text(a, R.id.tvTitle));
		assertEquals("当前版本号v1.0", text(a, R.id.version));
	}

	/** GetCouponsActivity shows the picture it is given and closes on its close button. */
	@Test
	public void couponsPicture() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GetCouponsActivity.class);
		// The picture's address is passed in as the "picUrl" extra.
		i.putExtra("picUrl", "http://api.carpark.example/upload/coupons.png");
		GetCouponsActivity g = Phone.launch(GetCouponsActivity.class, i);
		ImageView pic = g.findViewById(R.id.ivGetCouponsPic);
		Phone.waitUntil("picture", () -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 2 * ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
		click(g, R.id.ivGetCouponsClose);
		assertTrue(g.isFinishing());
	}

	/** MyOrderDetailsActivity started with flag and id loads that order. */
	@Test
	public void orderById() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsActivity.class);
		// The order is chosen only by the "flag" and "id" extras.
		i.putExtra("flag", 1);
		i.putExtra("id", 2);
		MyOrderDetailsActivity o = Phone.launch(MyOrderDetailsActivity.class, i);
		Phone.waitUntil("order", () -> "江汉路步行街停车场".equals(text(o, R.id.tvAddress)));
		assertEquals("20.00元", text(o, R.id.tvTotalSum));
		assertEquals("鄂A12345", text(o, R.id.tvUnpayTitle));
	}

	// ---- helpers ----

	/** The main screen once the device's city is known. */
	private static MainActivity home() {
		MainActivity main = Phone.launch(MainActivity.class);
		// The city label filled means location and city lookup have finished.
		Phone.waitUntil("city", () -> text(main, R.id.tvCity).contains("武汉"));
		return main;
	}

	/** The update offer that the version check shows. */
	private static AlertDialog offer() {
		// The offer is the latest dialog, an AlertDialog that is showing, titled with the new
		// version.
		Phone.waitUntil("update offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本2.0", shadowOf(d).getTitle().toString());
		return d;
	}

	/** Taps a share button and waits for the platform's answer. */
	private static void share(View button) {
		// Clears the last share so the wait sees only this button's share.
		Platform.lastShare = null;
		button.performClick();
		Phone.waitUntil("share", () -> Platform.lastShare != null);
		waitToast("分享成功");
	}

	private static void assertShared(String platform, String title, String url, String text) {
		// Platform.lastShare holds the platform, title, url and text of the last share.
		Map<String, Object> s = Platform.lastShare;
		assertEquals(platform, s.get("platform"));
		assertEquals(title, s.get("title"));
		assertEquals(url, s.get("url"));
		assertEquals(text, s.get("text"));
	}

	/** The text that the QR image shown holds. */
	private static String qr(ImageView v) throws Exception {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Copies the bitmap's ARGB pixels row by row, then binarizes them for QRCodeReader; decode
		// throws if no code is found.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** Scrolls the list as a finger would, to the top (0) or to the bottom row. */
	private static void scrollTo(ListView list, int position) {
		list.smoothScrollToPosition(position);
		// At the top the first child must also start at or below the list's top edge, so a partly
		// scrolled first row does not count.
		Phone.waitUntil("scroll", () -> position == 0 ? list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0
				: list.getLastVisiblePosition() == position);
	}
}
