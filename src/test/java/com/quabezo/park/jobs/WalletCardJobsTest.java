package com.quabezo.park.jobs;

import static com.quabezo.park.jobs.BillJobsTest.await;
import static com.quabezo.park.jobs.BillJobsTest.checked;
import static com.quabezo.park.jobs.BillJobsTest.col;
import static com.quabezo.park.jobs.BillJobsTest.list;
import static com.quabezo.park.jobs.BillJobsTest.pull;
import static com.quabezo.park.jobs.BillJobsTest.tap;
import static com.quabezo.park.jobs.BillJobsTest.waitCol;
import static com.quabezo.park.jobs.BillJobsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabezo.park.JobTest;
import com.quabezo.park.R;
import com.quabezo.park.activity.MyMonthCardActivity;
import com.quabezo.park.activity.MyWalletActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import stubs.host.Phone;

/** Wallet balance, transactions, recharge, vouchers, month cards and their renewal. */
public class WalletCardJobsTest extends JobTest {
	/**
	 * Taken once when the class loads, and every expected date below is an offset from it.
	 */
	static final LocalDate TODAY = LocalDate.now();

	/** The dialog now showing that holds view id. */
	static Dialog shown(int id) {
		// A one-element array, because the lambda cannot assign a local variable. If several
		// showing dialogs hold the view, the last one found wins.
		Dialog[] d = new Dialog[1];
		// Polls on the looper clock for up to 15 seconds of real time and throws AssertionError if
		// no such dialog shows.
		Phone.waitUntil("dialog", () -> {
			for (Dialog x : ShadowDialog.getShownDialogs()) {
				// The shadow list keeps dialogs that were shown earlier, including dismissed ones,
				// so isShowing limits the match to the dialog on screen now.
				if (x.isShowing() && x.findViewById(id) != null) {
					d[0] = x;
				}
			}
			return d[0] != null;
		});
		return d[0];
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String url(Activity web) {
		// Reads the URL the WebView was last asked to load, as the shadow records it, not any page
		// content.
		return shadowOf((WebView) web.findViewById(R.id.wv_url)).getLastLoadedUrl();
	}

	/** Opens my wallet and the screen behind one of its rows. */
	static Activity fromWallet(String user, String pwd, int row) {
		login(user, pwd);
		MyWalletActivity w = Phone.launch(MyWalletActivity.class);
		click(w, row);
		// Throws AssertionError if the row click started no screen.
		return Phone.next(w);
	}

	/** Presses the renew button of card row i. */
	static void renew(ListView lv, int i) {
		// Adapter positions count header views, so with one header, card row 0 is position 1.
		int p = i + lv.getHeaderViewsCount();
		// Scrolls the row into view, and settle lets layout run before the child is looked up.
		lv.setSelection(p);
		Phone.settle();
		// getChildAt indexes only the visible children. For example, position 5 with first visible
		// position 3 is child 2.
		lv.getChildAt(p - lv.getFirstVisiblePosition()).findViewById(R.id.tvMonthCardRenew).performClick();
		Phone.settle();
	}

	static MyMonthCardActivity cards(String user, String pwd, String types) {
		login(user, pwd);
		MyMonthCardActivity a = Phone.launch(MyMonthCardActivity.class);
		// The column reads as the comma-joined row values, so matching it means the card list has
		// loaded.
		waitCol(list(a, R.id.lvMonthCard), R.id.tvMonthCardType, types);
		return a;
	}

	/** The renew screen of the demo user's roadside card (ends in 3 days), balance loaded. */
	static Activity renewRoadsideCard(MyMonthCardActivity a) {
		renew(list(a, R.id.lvMonthCard), 0);
		Activity r = Phone.next(a);
		// The balance label fills in only after the server answers, and tests that pay by balance
		// need it.
		Phone.waitUntil("balance", () -> text(r, R.id.rbPayTypeYuE).contains("余额："));
		return r;
	}

	static String validity(LocalDate from, LocalDate to) {
		// LocalDate prints as yyyy-MM-dd, so the label is the prefix, the start date, the
		// separator and the end date.
		return "有效期：" + from + "至" + to;
	}

	@Test
	public void seeMyWalletBalance() {
		login("13800000001", "123456");
		MyWalletActivity w = Phone.launch(MyWalletActivity.class);
		assertEquals("我的钱包", text(w, R.id.tvTitle));
		// Waited for rather than asserted because the balance comes from the server. 500.0 is this
		// user's starting balance, which other tests also check.
		Phone.waitUntil("balance", () -> text(w, R.id.balance).equals("500.0"));
	}

	@Test
	public void seeWalletTransactionsWithPaging() {
		Activity a = fromWallet("13800000003", "333333", R.id.tvOther);
		assertEquals("明细", text(a, R.id.tvTitle));
		ListView lv = list(a, R.id.lvDetails);
		// The first page shows 20 rows, and pulling loads the next page, which here adds one.
		waitRows(lv, 20);
		assertTrue(col(lv, R.id.changeSum).startsWith("-5.00元,"));
		assertTrue(col(lv, R.id.status).startsWith("停车缴费 H101,"));
		pull(a, R.id.lvDetails, true);
		waitRows(lv, 21);
		assertTrue(col(lv, R.id.typeName).endsWith("消费,充值"));
		// With one header view, position 21 is the last data row, the recharge.
		View last = lv.getAdapter().getView(21, null, lv);
		TextView sum = (TextView) last.findViewById(R.id.changeSum);
		assertEquals("+120.00元", sum.getText().toString());
		// A positive change must be drawn in exactly this color.
		assertEquals(Color.parseColor("#48b4ff"), sum.getCurrentTextColor());

		// a page that comes after a reload was asked is not shown
		lateAnswer(() -> {
			pull(a, R.id.lvDetails, true);
			// Scrolling up one list height per row is more than enough to reach the top.
			for (int k = 0; k < lv.getCount(); k++) {
				lv.scrollListBy(-lv.getHeight());
			}
		}, () -> {
			drag(a.findViewById(R.id.lvDetails), 300);
			Phone.settle();
			// While the reload is outstanding, the list still holds the 21 rows loaded before.
			assertEquals(21, lv.getCount() - lv.getHeaderViewsCount());
		});
		// Once the reload answers, only its first page of 20 remains.
		waitRows(lv, 20);
	}

	@Test
	public void rechargeChecksAndTheUnpaidAnswer() {
		Activity r = fromWallet("13800000001", "123456", R.id.btn_recharge);
		assertEquals("充值", text(r, R.id.tvTitle));
		// Empty input and an amount under 10 give different toasts, each checked on its own
		// submit.
		type(r, R.id.etInput, "");
		click(r, R.id.btnSubmit);
		assertEquals("请输入充值金额", toast());
		type(r, R.id.etInput, "5");
		assertTrue(checked(r, R.id.radiosum0));
		click(r, R.id.btnSubmit);
		assertEquals("最小充值金额10元", toast());
		// Preset and amount stay in sync both ways: the preset fills the field, and typing 300
		// checks the matching preset.
		click(r, R.id.radiosum3);
		assertEquals("500", text(r, R.id.etInput));
		type(r, R.id.etInput, "300");
		assertTrue(checked(r, R.id.radiosum2));

		Spanned agreement = (Spanned) ((TextView) r.findViewById(R.id.tvAgreement)).getText();
		// The agreement link is a ClickableSpan inside the text, so its onClick is called
		// directly, as a tap on that span would.
		agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(r.findViewById(R.id.tvAgreement));
		Activity web = Phone.next(r);
		assertEquals("充值协议", text(web, R.id.tvTitle));
		assertEquals("http://api.carpark.example/useRule.html", url(web));

		type(r, R.id.etInput, "50");
		click(r, R.id.btnSubmit);
		Activity pay = await(r);
		// The charge carries the amount in hundredths: 50 × 100 = 5000.
		assertTrue(pay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":5000"));
		// The payment screen returns without success, so the recharge screen stays open and the
		// balance stays at 500.
		Phone.returnResult(r, pay);
		assertEquals("充值失败", toast());
		assertFalse(r.isFinishing());
		assertEquals(500.0, Phone.server.balance("13800000001"), 0);
	}

	@Test
	public void seeMyVouchersAndTheRules() {
		Activity v = fromWallet("13800000001", "123456", R.id.layoutVoucher);
		assertEquals("我的停车券", text(v, R.id.tvTitle));
		ListView lv = list(v, R.id.lvVoucher);
		waitCol(lv, R.id.tvTimeLong, "5元停车券,江汉路停车次卡,武汉3元停车券,武汉广场停车次卡");
		assertEquals("通用券,限江汉路步行街停车场可用,限武汉市可用,限武汉广场地下停车场可用", col(lv, R.id.tvParkingLot));
		assertTrue(col(lv, R.id.tvTimeValidity).startsWith("有效期至" + TODAY.plusDays(30) + ","));
		// Position 1 is the first voucher after the header. Position 2, a punch card, must show
		// the tvCiKa marker that the plain voucher hides.
		View first = lv.getAdapter().getView(1, null, lv), ciKa = lv.getAdapter().getView(2, null, lv);
		assertEquals("5", ((TextView) first.findViewById(R.id.tvMoney)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.tvCiKa).getVisibility());
		assertEquals(View.VISIBLE, ciKa.findViewById(R.id.tvCiKa).getVisibility());

		click(v, R.id.tvOther);
		Activity web = Phone.next(v);
		assertEquals("停车券使用规则", text(web, R.id.tvTitle));
		assertEquals("http://api.carpark.example/couponsRule.html", url(web));
	}

	@Test
	public void seeMyMonthCardsAndOneCard() {
		MyMonthCardActivity a = cards("13800000001", "123456", "路边,停车场");
		assertEquals("我的月卡", text(a, R.id.tvTitle));
		ListView lv = list(a, R.id.lvMonthCard);
		waitCol(lv, R.id.tvMonthCardName, "解放大道路侧泊位,武汉广场地下停车场");
		// The roadside card ends at TODAY+3, and the count includes today: 3 + 1 = 4 days.
		assertEquals("4天,已过期", col(lv, R.id.tvTimeLong));
		assertTrue(col(lv, R.id.tvTimeValidity).startsWith(validity(TODAY.minusDays(27), TODAY.plusDays(3))));
		click(a, R.id.tvOther);
		assertEquals("http://api.carpark.example/cardTips.html", url(Phone.next(a)));

		tap(lv, 0);
		Activity d = Phone.next(a);
		assertEquals("月卡详情", text(d, R.id.tvTitle));
		assertEquals("路边车位", text(d, R.id.tvRoadsideName));
		assertEquals("JF002,JF003", text(d, R.id.tvRoadsideSpaces));
		assertEquals("鄂A12345", text(d, R.id.tvLicense));
		assertEquals(TODAY.minusDays(27) + "至" + TODAY.plusDays(3), text(d, R.id.tvTimeAvailable));
		assertEquals("4天", text(d, R.id.tvTimeLong));
	}

	@Test
	public void renewAMonthCardWithTheBalance() {
		MyMonthCardActivity a = cards("13800000001", "123456", "路边,停车场");
		Activity r = renewRoadsideCard(a);
		// A renewal starts the day after the current end (TODAY+3, so TODAY+4) and runs one month
		// less a day.
		LocalDate from = TODAY.plusDays(4), end = from.plusMonths(1).minusDays(1);
		assertEquals("月卡续费", text(r, R.id.tvTitle));
		assertEquals("150.00元/月", text(r, R.id.tvUnitPrice));
		assertEquals("150.00", text(r, R.id.tvTotal));
		assertEquals(validity(TODAY.minusDays(27), end), text(r, R.id.tvTimeValidity));
		click(r, R.id.tvConfirm);
		assertEquals("请选择支付方式", toast());
		click(r, R.id.rbPayTypeYuE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(r, R.id.tvConfirm);

		Dialog ok = shown(R.id.tvCarNumber);
		assertEquals("鄂A12345", text(ok, R.id.tvCarNumber));
		assertEquals(from + "至" + end, text(ok, R.id.tvTime));
		// A full back-key press is sent, yet the dialog stays showing, so only btnKnow closes it.
		ok.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ok.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ok.isShowing());
		ok.findViewById(R.id.btnKnow).performClick();
		assertTrue(r.isFinishing());
		// Handing the result back makes the card list reload with the new end date.
		Phone.returnResult(a, r);
		ListView lv = list(a, R.id.lvMonthCard);
		Phone.waitUntil("new end date", () -> col(lv, R.id.tvTimeValidity).startsWith(validity(TODAY.minusDays(27), end)));
		// Paid from the balance: 500 - 150 = 350.
		assertEquals(350.0, Phone.server.balance("13800000001"), 0);
	}

	@Test
	public void renewWithWechatStopsOnTheUnpaidTopUp() {
		MyMonthCardActivity a = cards("13800000001", "123456", "路边,停车场");
		Activity r = renewRoadsideCard(a);
		click(r, R.id.rbPayTypeWechat);
		click(r, R.id.tvConfirm);
		Activity pay = await(r);
		// 150 in hundredths is 15000.
		assertTrue(pay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":15000"));
		Phone.returnResult(r, pay);
		assertEquals("充值失败", toast());
		assertFalse(r.isFinishing());
		assertEquals(500.0, Phone.server.balance("13800000001"), 0);
	}

	@Test
	public void renewalEligibilityPrompts() {
		MyMonthCardActivity a = cards("13800000003", "333333", "停车场,停车场,停车场,停车场");
		ListView lv = list(a, R.id.lvMonthCard);
		// Each of the four cards triggers a different refusal prompt, in this order.
		assertEquals("4天,已过期,已过期,31天", col(lv, R.id.tvTimeLong));
		String[] titles = {"不允许在线续费", "逾期超过7天", "月卡数量已达上限", "早于到期前7天续费"};
		for (int i = 0; i < titles.length; i++) {
			renew(lv, i);
			Dialog d = shown(R.id.tvPromptTitle);
			assertEquals(titles[i], text(d, R.id.tvPromptTitle));
			if (i == 0) {
				// Only the first prompt's notice opens the card tips page. Its URL travels in the
				// intent's URL extra.
				d.findViewById(R.id.tvNotice).performClick();
				Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals("http://api.carpark.example/cardTips.html", web.getStringExtra("URL"));
			}
			d.findViewById(R.id.btnKnow).performClick();
			assertFalse(d.isShowing());
		}
		// None of the prompts started a screen from the card list.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void renewalPeriodsTotalsAndBalanceFallback() {
		// the lot card ended 2 days ago: 300/month, 3000/year, balance 500
		MyMonthCardActivity a = cards("13800000001", "123456", "路边,停车场");
		renew(list(a, R.id.lvMonthCard), 1);
		Dialog d = shown(R.id.tvPromptTitle);
		assertEquals("提示", text(d, R.id.tvPromptTitle));
		assertEquals("进入续费", text(d, R.id.btnKnow));
		d.findViewById(R.id.btnKnow).performClick();
		Activity r = Phone.next(a);
		Phone.waitUntil("balance", () -> text(r, R.id.rbPayTypeYuE).contains("余额："));
		// The lot card started at TODAY-32 and ended at TODAY-2, so a renewal starts at TODAY-1.
		LocalDate from = TODAY.minusDays(32), next = TODAY.minusDays(1);
		assertEquals(validity(from, next.plusMonths(1).minusDays(1)), text(r, R.id.tvTimeValidity));
		// Days are counted from today through the new end, inclusive.
		long days = next.plusMonths(1).minusDays(1).toEpochDay() - TODAY.toEpochDay() + 1;
		assertEquals(days + "天", text(r, R.id.tvTimeLong));

		click(r, R.id.rbPayTypeYuE);
		// Two months cost 600, which exceeds the 500 balance, so the balance option is disabled
		// and WeChat is selected instead. Going back to 300 enables it again.
		click(r, R.id.ivNumberAdd);
		assertEquals("600.00", text(r, R.id.tvTotal));
		assertEquals(validity(from, next.plusMonths(2).minusDays(1)), text(r, R.id.tvTimeValidity));
		assertFalse(r.findViewById(R.id.rbPayTypeYuE).isEnabled());
		assertTrue(checked(r, R.id.rbPayTypeWechat));
		click(r, R.id.ivNumberReduce);
		assertEquals("300.00", text(r, R.id.tvTotal));
		assertTrue(r.findViewById(R.id.rbPayTypeYuE).isEnabled());
		// Ten more presses take the count from 1 to 11, where the add button disables, so 11
		// months is the most allowed.
		for (int k = 1; k < 11; k++) {
			click(r, R.id.ivNumberAdd);
		}
		assertEquals("11", text(r, R.id.tvNumber));
		assertFalse(r.findViewById(R.id.ivNumberAdd).isEnabled());

		// The yearly option hides the month counter, prices one year at 3,000 and extends the
		// validity by 12 months.
		click(r, R.id.rbTypeYear);
		assertEquals("3,000.00元/年", text(r, R.id.tvUnitPrice));
		assertEquals("3,000.00", text(r, R.id.tvTotal));
		assertEquals(View.GONE, r.findViewById(R.id.layoutNumber).getVisibility());
		assertEquals(validity(from, next.plusMonths(12).minusDays(1)), text(r, R.id.tvTimeValidity));
	}
}
