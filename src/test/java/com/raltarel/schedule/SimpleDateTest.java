/*
 * Checks SimpleDate's day numbering and formatting, and TimeSet's time and type-name formatting
 * with no server.
 */
package com.raltarel.schedule;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SimpleDateTest {

	@Test
	void serverDayNumbersAndFormatting() {
		SimpleDate first = new SimpleDate(1);
		assertEquals("1989-01-01", first.toString());
		// The month is zero-based, so 2 is March.
		SimpleDate d = new SimpleDate(2026, 2, 5);
		assertEquals("2026-03-05", d.toString());
		assertEquals(d.toString(), new SimpleDate(d.getQWinDate()).toString());
		// Day 1 is 1989-01-01 and 1989 has 365 days, so day 366 is 1990-01-01.
		assertEquals("1990-01-01", new SimpleDate(366).toString());
	}

	@Test
	void timeSetFormatsTicksAndTypes() {
		// getScheduler is overridden to return null so a TimeSet can be built without a scheduler.
		TimeSet ts = new TimeSet(1) {
			protected Scheduler getScheduler() {
				return null;
			}
		};
		// 30 units make a minute: 16200 / 30 = 540 minutes, which is 09:00.
		assertEquals("09:00", ts.getFormatedTime(16200));
		assertEquals("00:01", ts.getFormatedTime(30));
		ts.setType(TimeSet.LAST_DAY_IN_WEEK);
		assertEquals("Last day in month", ts.getTypeName());
		ts.setType(9);
		assertEquals("Unknown", ts.getTypeName());
	}
}
