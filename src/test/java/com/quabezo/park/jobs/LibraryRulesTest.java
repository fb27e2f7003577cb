package com.quabezo.park.jobs;

import static org.junit.Assert.assertEquals;

import com.quabezo.park.JobTest;
import com.yy.utils.YYDateUtils;
import com.yy.utils.YYDoubleUtils;

import org.junit.Test;

/**
 * Rules of the com.yy library that jobs rest on, at the edges that the seed data does not reach.
 * (The list header offset, pull-up at the list end and the adapter keeping the caller's list are
 * caught by the notice, bill and wallet list jobs.)
 */
public class LibraryRulesTest extends JobTest {

	private static final String F = "yyyy-MM-dd HH:mm:ss";

	/** Month-card renewal (+1 s, + n months, -1 s from the end), its day counts and the 1-based month. */
	@Test
	public void monthCardPeriodsEndOnTheLastSecondOfTheMonth() {
		assertEquals("2024-02-29 23:59:59", renewed("2024-01-31 23:59:59", 1));
		assertEquals("2024-02-29 23:59:59", renewed("2023-11-30 23:59:59", 3));
		assertEquals("2025-02-28 23:59:59", renewed("2024-02-29 23:59:59", 12));

		YYDateUtils end = new YYDateUtils("2024-12-31 23:59:59", F);
		assertEquals(12, end.getMonth());
		assertEquals(31, end.getDayToMonth());

		YYDateUtils from = new YYDateUtils("2024-01-10 08:00:00", F);
		assertEquals("a begun day counts", 3, YYDateUtils.formatDuringForDay(from, new YYDateUtils("2024-01-12 09:00:00", F)));
		assertEquals(2, YYDateUtils.formatDuringForDay(from, new YYDateUtils("2024-01-12 08:00:00", F)));
		assertEquals("days since expiry", 9, YYDateUtils.formatDuringForDay(new YYDateUtils("2024-01-01 08:00:00", F), from));
		assertEquals("no days left after the end", 0, YYDateUtils.formatDuringForDay(from, new YYDateUtils("2024-01-01 08:00:00", F)));
	}

	/** The balance-pay threshold: (total - voucher) × discount, rounded half up on the decimal amounts. */
	@Test
	public void balanceThresholdRoundsHalfUpOnDecimalAmounts() {
		assertEquals(9.14, due(12.5, 2.35, 0.9), 0);
		assertEquals(11.03, due(12.5, 0.25, 0.9), 0);
		assertEquals(0.2, YYDoubleUtils.subtract(0.3, 0.1), 0);
		assertEquals(3.3, YYDoubleUtils.multiply(1.1, 3), 0);
	}

	private static String renewed(String end, int months) {
		YYDateUtils d = new YYDateUtils(end, F);
		d.addOneSecond();
		d.addMonths(months);
		d.reduceOneSecond();
		return d.getDateToFormat(F);
	}

	private static double due(double total, double voucher, double discount) {
		return YYDoubleUtils.round(YYDoubleUtils.multiply(YYDoubleUtils.subtract(total, voucher), discount), 2);
	}
}
