/*
 * Stores three events on the two days before today, starts MainActivity and walks the date header
 * with the previous and next buttons and a tap on the header itself. At each step it checks the
 * header label, the day's sitting-time total and which buttons are enabled.
 */
package com.galvevo.actimate;

import static com.galvevo.actimate.HomeScreenTest.store;
import static com.galvevo.actimate.HomeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.share.CalendarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Job 4: previous, next and today select the day the main screen shows; a button greys out where
 * the day after lies in the future or the day before precedes the first stored event.
 */
@RunWith(RobolectricTestRunner.class)
public class DayNavigationTest {

	private static final long HOUR = 3600000L;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		// Marking the tutorial seen keeps MainActivity from starting the tutorial, which
		// AppStartTest shows happening on a first run.
		UserSettings.getInstance(app).setTutorialSeen();
	}

	@Test
	public void previousNextAndTodayWalkTheStoredDays() {
		Calendar yesterday = CalendarUtil.previousDay(CalendarUtil.today());
		Calendar firstDay = CalendarUtil.previousDay(yesterday);
		long y = yesterday.getTimeInMillis(), f = firstDay.getTimeInMillis();
		// Type 2 is sitting and type 0 moving: one hour of sitting on the first day, then two
		// hours moving and three sitting yesterday, which gives the 01h 00m and 03h 00m totals
		// checked below.
		store(app, 2, f + 9 * HOUR, f + 10 * HOUR);
		store(app, 0, y + 9 * HOUR, y + 11 * HOUR);
		store(app, 2, y + 11 * HOUR, y + 14 * HOUR);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View previous = main.findViewById(R.id.previousDayButton);
		View next = main.findViewById(R.id.nextDayButton);
		assertEquals("Today", text(main, R.id.dateOfList));
		assertFalse(next.isEnabled());
		assertTrue(previous.isEnabled());

		previous.performClick();
		assertEquals("Yesterday", text(main, R.id.dateOfList));
		assertEquals("03h 00m", text(main, R.id.header_sum_sitting_time).trim());
		assertTrue(next.isEnabled());

		previous.performClick();
		assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(firstDay.getTime()).toUpperCase(),
				text(main, R.id.dateOfList));
		assertEquals("01h 00m", text(main, R.id.header_sum_sitting_time).trim());
		// firstDay holds the earliest stored event, so there is no earlier day to go to.
		assertFalse(previous.isEnabled());

		next.performClick();
		assertEquals("Yesterday", text(main, R.id.dateOfList));
		assertTrue(previous.isEnabled());

		// Tapping the date label jumps straight back to today from whichever day is shown.
		main.findViewById(R.id.dateOfList).performClick();
		assertEquals("Today", text(main, R.id.dateOfList));
		assertFalse(next.isEnabled());
	}
}
