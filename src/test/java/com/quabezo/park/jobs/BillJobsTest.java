/*
 * Drives the bill screens under Robolectric as a user would. Each test logs in and opens the bill
 * list, a bill's detail or the voucher picker. It taps views and waits for server answers, then
 * checks the shown text and the server stub's state. The static helpers read a pull-to-refresh
 * list row by row through its adapter, skipping header rows; they also tap and drag it and poll
 * Phone until a condition holds. openBill keeps the bill list in bills, so a test can later hand a
 * closed detail screen's result back to it and check that the list refreshed.
 */
package com.quabezo.park.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quabezo.park.JobTest;
import com.quabezo.park.R;
import com.quabezo.park.activity.MainActivity;
import com.quabezo.park.activity.MyOrderListActivity;
import com.quabezo.park.activity.WalletDetailedActivity;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import stubs.host.Phone;

/** My bills, a bill's details, vouchers on a bill, paying it, and the arrears page. */
public class BillJobsTest extends JobTest {

	/**
	 * Unwraps the pull-to-refresh widget with that id into its inner ListView. That list's
	 * positions include header rows, which col, waitRows and tap skip.
	 */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The text of view id in every row of the list, joined by ",". */
	static String col(ListView lv, int id) {
		StringBuilder b = new StringBuilder();
		// Starts past the header rows, so the first joined value is the first data row. getView
		// with a null convert view builds a fresh row even for rows scrolled off screen.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			b.append(b.length() > 0 ? "," : "").append(((TextView) row.findViewById(id)).getText());
		}
		return b.toString();
	}

	static void waitCol(ListView lv, int id, String rows) {
		// Polls until the joined column equals rows exactly, so both the order and the number of
		// rows matter; rows also serves as the wait's description.
		Phone.waitUntil(rows, () -> rows.equals(col(lv, id)));
	}

	static void waitRows(ListView lv, int n) {
		// Counts data rows only, so 0 means the list holds nothing apart from its headers.
		Phone.waitUntil(n + " rows", () -> lv.getCount() - lv.getHeaderViewsCount() == n);
	}

	/** Taps row i of the list. */
	static void tap(ListView lv, int i) {
		// Turns a data-row index into an adapter position, then into a child index relative to the
		// first visible position, because performItemClick takes the on-screen row view.
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(p - lv.getFirstVisiblePosition()), p, lv.getItemIdAtPosition(p));
		Phone.settle();
	}

	/** Drags the list: up from its end (load more), or down from its top (reload). */
	static void pull(Activity a, int id, boolean up) {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		ListView lv = p.getRefreshableView();
		// Scrolling by the widget's height once per item is enough to reach the end or the top,
		// whatever the row heights.
		for (int k = 0; k < lv.getCount(); k++) {
			lv.scrollListBy(up ? p.getHeight() : -p.getHeight());
		}
		Phone.settle();
		// A negative drag pulls up from the end to load more; a positive one pulls down from the
		// top to reload.
		drag(p, up ? -300 : 300);
		Phone.settle();
	}

	/** Opens the screen that from starts once a server answer arrives. */
	static Activity await(Activity from) {
		// The next screen starts only after an asynchronous answer, so Phone.next would find
		// nothing if called at once. Peeking leaves the intent in place for Phone.next to take.
		Phone.waitUntil("a started screen", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
		return Phone.next(from);
	}

	/** My bills, as openBill left them. */
	private MyOrderListActivity bills;

	/** Logs in, opens my bills and the (one) unpaid bill, its balance loaded. */
	Activity openBill(String user, String pwd) {
		login(user, pwd);
		bills = Phone.launch(MyOrderListActivity.class);
		ListView lv = list(bills, R.id.lvOrder);
		waitRows(lv, 1);
		tap(lv, 0);
		Activity d = Phone.next(bills);
		CompoundButton yuE = (CompoundButton) d.findViewById(R.id.rbPayTypeYuE);
		// The pattern needs a non-zero digit after the label, so it matches once a balance such as
		// 500.00 or 10.00 is shown. A zero balance would never match, and the wait would not end.
		Phone.waitUntil("balance", () -> yuE.getText().toString().matches(".*余额 [1-9].*"));
		return d;
	}

	static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void seeMyBillsByTab() {
		login("13800000001", "123456");
		MyOrderListActivity a = Phone.launch(MyOrderListActivity.class);
		assertEquals("我的账单", text(a, R.id.tvTitle));
		ListView lv = list(a, R.id.lvOrder);
		waitCol(lv, R.id.statusName, "未支付");
		assertEquals("武汉广场地下停车场", col(lv, R.id.lotName));
		assertEquals("14.4", col(lv, R.id.totalSum));
		// Switching to the paid tab replaces the rows, so the wait on the status column proves the
		// new page arrived before the totals are read.
		click(a, R.id.buttonPay);
		waitCol(lv, R.id.statusName, "已支付");
		assertEquals("20.0", col(lv, R.id.totalSum));
		click(a, R.id.buttonAll);
		waitCol(lv, R.id.statusName, "未支付,已支付");
		// Both rows, unpaid first, must start with the entry-time label followed by a month-day
		// time.
		assertTrue(col(lv, R.id.timeFrom).matches("入场时间：\\d+月\\d+日 \\d\\d:\\d\\d,入场时间：.*"));
	}

	@Test
	public void pagingAppendsTheNextPage() {
		login("13800000003", "333333");
		MyOrderListActivity a = Phone.launch(MyOrderListActivity.class);
		ListView lv = list(a, R.id.lvOrder);
		waitRows(lv, 1);
		click(a, R.id.buttonPay);
		// A full first page is 20 rows; pulling up appends one more, and pulling down reloads only
		// the first 20.
		waitRows(lv, 20);
		pull(a, R.id.lvOrder, true);
		waitRows(lv, 21);
		assertTrue(col(lv, R.id.statusName).matches("(已支付,){20}已支付"));
		pull(a, R.id.lvOrder, false);
		waitRows(lv, 20);

		// a page that comes after the filter changed is not shown
		lateAnswer(() -> pull(a, R.id.lvOrder, true), () -> {
			click(a, R.id.buttonUnpay);
			// Inside the second action the list must still hold the 20 paid rows, showing that a
			// page answered for the old filter was not appended.
			assertEquals(20, lv.getCount() - lv.getHeaderViewsCount());
		});
		waitCol(lv, R.id.statusName, "未支付");
	}

	@Test
	public void seeUnpaidAndPaidBillDetails() {
		Activity d = openBill("13800000001", "123456");
		assertEquals("支付停车费", text(d, R.id.tvTitle));
		assertEquals("鄂A12345", text(d, R.id.tvUnpayTitle));
		assertEquals("武汉广场地下停车场", text(d, R.id.tvAddress));
		assertTrue(text(d, R.id.tvTimeFrom).matches("\\d+月\\d+日 \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("2小时0分钟", text(d, R.id.tvDuration));
		assertEquals("16.00元", text(d, R.id.tvTotalSum));
		assertEquals("请选择", text(d, R.id.tvTicket));
		// The balance option starts checked because 500.00 covers the 14.40 due, which is 16.00 ×
		// 0.9.
		assertEquals("余额支付(余额 500.00 元)", text(d, R.id.rbPayTypeYuE));
		assertTrue(checked(d, R.id.rbPayTypeYuE));
		// 0.9 shows as 9折, not 9.0折
		assertEquals("确认支付14.40元（9折优惠）", text(d, R.id.btnPay));
		click(d, R.id.ivBack);
		// The default of true makes this fail unless the screen set paymentSuccess to false
		// explicitly.
		assertFalse(shadowOf(d).getResultIntent().getBooleanExtra("paymentSuccess", true));

		// Hands the detail screen's result back to the bill list before switching tabs.
		Phone.returnResult(bills, d);
		click(bills, R.id.buttonPay);
		ListView lv = list(bills, R.id.lvOrder);
		waitCol(lv, R.id.statusName, "已支付");
		tap(lv, 0);
		Activity paid = Phone.next(bills);
		assertEquals("账单详情", text(paid, R.id.tvTitle));
		assertEquals(View.GONE, paid.findViewById(R.id.btnPay).getVisibility());
		assertEquals("-0.00元", text(paid, R.id.tvTicket));
		assertEquals("20.00元", text(paid, R.id.tvPaySum));
		assertEquals("余额支付", text(paid, R.id.tvPayType));
	}

	@Test
	public void applyAVoucherThatCoversTheBill() {
		Activity d = openBill("13800000001", "123456");
		click(d, R.id.tvTicket);
		Activity picker = Phone.next(d);
		assertEquals("选择停车券", text(picker, R.id.tvTitle));
		ListView vouchers = list(picker, R.id.lvVoucher);
		waitCol(vouchers, R.id.tvTimeLong, "5元停车券,武汉3元停车券,武汉广场停车次卡");
		// Row 2, the third voucher, covers the whole 16.00, so nothing is left to pay and both pay
		// methods are disabled.
		tap(vouchers, 2);
		assertTrue(picker.isFinishing());
		Phone.returnResult(d, picker);
		assertEquals("-16.00元", text(d, R.id.tvTicket));
		assertEquals("确认支付", text(d, R.id.btnPay));
		assertFalse(d.findViewById(R.id.rbPayTypeWechat).isEnabled());
		assertFalse(d.findViewById(R.id.rbPayTypeYuE).isEnabled());

		click(d, R.id.btnPay);
		Phone.waitUntil("paid view", () -> text(d, R.id.tvTitle).equals("账单详情"));
		assertEquals("停车券", text(d, R.id.tvPayType));
		assertEquals("0.00元", text(d, R.id.tvPaySum));
		// A fully covered bill leaves the balance untouched.
		assertEquals(500.0, Phone.server.balance("13800000001"), 0);
		click(d, R.id.ivBack);
		Phone.returnResult(bills, d);
		// Once the bill is paid, the unpaid list reloads empty.
		waitRows(list(bills, R.id.lvOrder), 0);
	}

	@Test
	public void payABillWithTheBalance() {
		Activity d = openBill("13800000001", "123456");
		click(d, R.id.btnPay);
		waitToast("支付成功");
		Phone.waitUntil("paid view", () -> text(d, R.id.tvTitle).equals("账单详情"));
		assertEquals("14.40元", text(d, R.id.tvPaySum));
		// The 1.60 discount is 16.00 minus the 14.40 taken from the balance, and 500 − 14.40
		// leaves 485.6; the tolerance absorbs double rounding.
		assertEquals("-1.60元", text(d, R.id.tvDiscountAmount));
		assertEquals(485.6, Phone.server.balance("13800000001"), 1e-9);
		click(d, R.id.ivBack);
		Phone.returnResult(bills, d);
		waitRows(list(bills, R.id.lvOrder), 0);

		WalletDetailedActivity w = Phone.launch(WalletDetailedActivity.class);
		ListView items = list(w, R.id.lvDetails);
		waitRows(items, 3);
		// The bill payment is the first of the three wallet entries.
		assertTrue(col(items, R.id.changeSum).startsWith("-14.40元,"));
		assertTrue(col(items, R.id.status).startsWith("停车缴费 P100001,"));
	}

	@Test
	public void payABillWithWechatStaysUnpaid() {
		Activity d = openBill("13800000001", "123456");
		click(d, R.id.rbPayTypeWechat);
		click(d, R.id.btnPay);
		Activity pay = await(d);
		String charge = pay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		// The charge is JSON with the amount in the smallest currency unit, so 14.40 becomes 1440.
		assertTrue(charge, charge.contains("\"channel\":\"wx\"") && charge.contains("\"amount\":1440"));
		// Returning from the payment screen without success leaves the detail screen in its unpaid
		// state.
		Phone.returnResult(d, pay);
		assertEquals("支付停车费", text(d, R.id.tvTitle));

		MyOrderListActivity again = Phone.launch(MyOrderListActivity.class);
		waitCol(list(again, R.id.lvOrder), R.id.statusName, "未支付");
		assertEquals(500.0, Phone.server.balance("13800000001"), 0);
	}

	@Test
	public void balanceThresholdAndPartialVoucher() {
		// balance 10, bill 16.00 at 9折: 14.40 due
		Activity d = openBill("13800000003", "333333");
		// The balance of 10 is below the 14.40 due, so balance payment is disabled and no method
		// is chosen; that is why paying asks for one.
		assertFalse(d.findViewById(R.id.rbPayTypeYuE).isEnabled());
		assertFalse(checked(d, R.id.rbPayTypeYuE));
		click(d, R.id.btnPay);
		assertEquals("请选择支付方式", toast());

		click(d, R.id.tvTicket);
		Activity picker = Phone.next(d);
		ListView vouchers = list(picker, R.id.lvVoucher);
		waitCol(vouchers, R.id.tvMoney, "5");
		tap(vouchers, 0);
		Phone.returnResult(d, picker);
		assertEquals("-5.00元", text(d, R.id.tvTicket));
		// 16.00 − 5 = 11.00, and 11.00 × 0.9 = 9.90. That now fits within the balance of 10, so
		// both methods become enabled.
		assertEquals("确认支付9.90元（9折优惠）", text(d, R.id.btnPay));
		assertTrue(d.findViewById(R.id.rbPayTypeYuE).isEnabled());
		assertTrue(d.findViewById(R.id.rbPayTypeWechat).isEnabled());

		// the picker marks the voucher chosen
		click(d, R.id.tvTicket);
		picker = Phone.next(d);
		ListView again = list(picker, R.id.lvVoucher);
		waitRows(again, 1);
		// Adapter position 1, past the header, is the one voucher row, and its check mark is
		// visible.
		assertEquals(View.VISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.tvChecked).getVisibility());
	}

	@Test
	public void arrearsPageOpensInTheBrowser() {
		MainActivity main = Phone.launch(MainActivity.class);
		click(main, R.id.item_arrears);
		Activity web = Phone.next(main);
		assertEquals("欠费补缴", text(web, R.id.tvTitle));
		// The shadow WebView records the last URL requested without fetching it.
		String url = shadowOf((WebView) web.findViewById(R.id.wv_url)).getLastLoadedUrl();
		assertEquals("http://api.carpark.example/oldpay.jsp?time=1", url);
	}
}
