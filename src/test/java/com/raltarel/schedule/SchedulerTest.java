/*
 * Reads the two schedule items of an S-version server, then creates, saves, reloads and removes a
 * third.
 */
package com.raltarel.schedule;

import static org.junit.jupiter.api.Assertions.*;

import com.raltarel.StandIn;

import java.util.List;

import org.junit.jupiter.api.Test;

class SchedulerTest {

	@Test
	void scheduleItemsAndTimeSets() throws Exception {
		Scheduler s = StandIn.start('S').createSession().getQWinFactory().getScheduler();
		List items = s.getItems();
		assertEquals(2, items.size());
		ScheduleItem summer = s.getScheduleItem(2);
		assertEquals("Summer", summer.getName());
		assertEquals(2, summer.getTimeSets().size());
		TimeSet byDate = summer.getTimeSet(1);
		assertEquals(TimeSet.DATE, byDate.getType());
		assertEquals("10:00", byDate.getFormatedTime(byDate.getFirstMinute()));
		assertEquals(new SimpleDate(13865).toString(), byDate.getSelectedDate().toString());
		TimeSet weekday = s.getScheduleItem(1).getTimeSet(0);
		assertEquals(TimeSet.DAY_IN_WEEK, weekday.getType());
		assertTrue(weekday.getExcludesMonth(11));

		ScheduleItem created = s.createSchedulerItem();
		// The new item takes the next id, 3.
		assertEquals(3, created.getId());
		TimeSet ts = created.createTimeSet();
		ts.setType(TimeSet.EVERY_DAY);
		ts.setSelectedDate(new SimpleDate());
		ts.setFirstMinute(16200);
		// At 30 units per minute, 16200 is 540 minutes, read back as 09:00, and 30600 is 1020
		// minutes, 17:00.
		ts.setLastMinute(30600);
		ts.setExcludedMonths(new int[] {0, 2});
		created.setName("Winter");
		created.save();
		// Reloading item 3 after save returns the name, time, date and excluded months that were
		// set.
		ScheduleItem back = s.getScheduleItem(3);
		assertEquals("Winter", back.getName());
		TimeSet saved = back.getTimeSet(0);
		assertEquals("09:00", saved.getFormatedTime(saved.getFirstMinute()));
		assertEquals(new SimpleDate().toString(), saved.getSelectedDate().toString());
		assertArrayEquals(new int[] {0, 2}, saved.getExcludedMonths());

		// removeLastItem drops the item just created.
		s.removeLastItem();
		assertEquals(2, s.getItems().size());
	}
}
