/*
 * Checks the rules under the reminder, popup and settings screens through the real classes.
 * leaveReminders and stored write preferences and then reload UserSettings, so the code under test
 * reads the new values. Waking hours run from NIGHT_END to NIGHT_START, 7:00 to 22:00 as ms after
 * midnight.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.galvevo.actimate.activities.ReminderActivity;
import com.galvevo.actimate.activities.SittingRiskActivity;
import com.galvevo.actimate.popup.PopupDialogs;
import com.galvevo.actimate.popup.TimeFormatter;
import com.galvevo.actimate.preferenceitems.CustomTimePickerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the reminder, settings and popup jobs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static final long HOUR = 3600000L;
	/**
	 * 7 h = 25,200,000 and 22 h = 79,200,000 ms after midnight, the bounds the window is checked
	 * against.
	 */
	private static final long NIGHT_END = 7 * HOUR;
	private static final long NIGHT_START = 22 * HOUR;

	private Application app;
	private SharedPreferences prefs;
	private UserSettings settings;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		settings = UserSettings.getInstance(app);
	}

	/** ReminderActivity.hasReminderGap: the window must lie within the waking hours, one ms of slack at each end. */
	@Test
	public void reminderWindowIsKeptOnlyWhereItLeavesAGapToNightTime() {
		prefs.edit().putBoolean("pref_key_use_night_time", true).commit();
		// One ms outside each bound is still within the slack, so the window is kept and the code
		// is 0.
		assertEquals(0, leaveReminders(NIGHT_END - 1, NIGHT_START + 1));
		assertEquals(NIGHT_END - 1, settings.getReminderStart());
		assertEquals(NIGHT_START + 1, settings.getReminderEnd());

		// Two ms before 7:00 is past the slack, so both ends are reset to 7:00 and 22:00 and the
		// code is 1, although the end at 20:00 was inside.
		assertEquals(1, leaveReminders(NIGHT_END - 2, 20 * HOUR));
		assertEquals(NIGHT_END, settings.getReminderStart());
		assertEquals(NIGHT_START, settings.getReminderEnd());
		// An end two ms past 22:00 also triggers the reset.
		assertEquals(1, leaveReminders(8 * HOUR, NIGHT_START + 2));
		assertEquals(NIGHT_END, settings.getReminderStart());

		// With reminders off, the window is kept even though it reaches into the night.
		prefs.edit().putBoolean("pref_key_activity_reminder", false).commit();
		assertEquals(0, leaveReminders(HOUR, 23 * HOUR));
		assertEquals(HOUR, settings.getReminderStart());

		// With night time off, 1:00 to 23:00 is kept unchanged.
		prefs.edit().putBoolean("pref_key_activity_reminder", true).putBoolean("pref_key_use_night_time", false).commit();
		assertEquals(0, leaveReminders(HOUR, 23 * HOUR));
		assertEquals(HOUR, settings.getReminderStart());
		assertEquals(23 * HOUR, settings.getReminderEnd());
	}

	/** Stores the window, opens the reminder screen and leaves it with back; gives the result code. */
	private int leaveReminders(long start, long end) {
		prefs.edit().putLong("pref_key_activity_reminder_start", start).putLong("pref_key_activity_reminder_end", end).commit();
		settings.loadPreferences();
		// The screen is built without an intent; back checks and stores the window, and the second
		// loadPreferences reads what it stored.
		ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();
		screen.onBackPressed();
		settings.loadPreferences();
		return shadowOf(screen).getResultCode();
	}

	/** PopupDialogs: a tip after 2 h, a rating prompt after 36 h while fewer than four were shown. */
	@Test
	public void popupsAreDueAfterTheirPauseAndTheRatingAtMostFourTimes() {
		Activity screen = Robolectric.buildActivity(SittingRiskActivity.class).setup().get();
		long now = System.currentTimeMillis();

		// One minute short of 2 h: no tip, and the last-shown time stays as stored.
		long lastTip = now - 2 * HOUR + 60000;
		stored("health_care_last_shown", lastTip, 0);
		PopupDialogs.promptHealthCareIfDue(screen);
		assertEquals(lastTip, settings.getHealthCareLastShown());
		// One second past 2 h: the tip shows and the last-shown time moves to at least now.
		stored("health_care_last_shown", now - 2 * HOUR - 1000, 0);
		PopupDialogs.promptHealthCareIfDue(screen);
		assertEquals(true, settings.getHealthCareLastShown() >= now);

		// One minute short of 36 h: no prompt, and the count stays 0.
		stored("reminder_last_shown", now - 36 * HOUR + 60000, 0);
		PopupDialogs.promptRatingIfDue(screen);
		assertEquals(0, settings.getReminderCount());
		// Past 36 h with count 3: the prompt shows, the count becomes 4 and the time moves to at
		// least now.
		stored("reminder_last_shown", now - 36 * HOUR - 1000, 3);
		PopupDialogs.promptRatingIfDue(screen);
		assertEquals(4, settings.getReminderCount());
		assertEquals(true, settings.getReminderLastShown() >= now);
		// At count 4 no prompt shows, even 100 h after the last one.
		stored("reminder_last_shown", now - 100 * HOUR, 4);
		PopupDialogs.promptRatingIfDue(screen);
		assertEquals(4, settings.getReminderCount());
	}

	private void stored(String lastShownKey, long lastShown, int ratingCount) {
		// The count is written on every call, so a value from an earlier step doesn't carry over.
		prefs.edit().putLong(lastShownKey, lastShown).putInt("app_reminder_count", ratingCount).commit();
		settings.loadPreferences();
	}

	/** TimeFormatter: "H:mm" to ms after midnight, and back to the clock format the phone is set to. */
	@Test
	public void timesParseToMillisAndFormatInThePhonesClock() {
		assertEquals(22 * HOUR, TimeFormatter.parseDuration("22:00"));
		// A one-digit minute still parses: "7:5" gives 7*3600000 + 5*60000 = 25,500,000.
		assertEquals(7 * HOUR + 5 * 60000, TimeFormatter.parseDuration("7:5"));
		long evening = TimeFormatter.parseDuration("19:05");

		// The TIME_12_24 system setting picks the clock form formatTimeMillis uses.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		assertEquals("19:05", TimeFormatter.formatTimeMillis(evening, app));

		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		// The 12-hour form keeps a two-digit hour with am/pm: 19:05 becomes 07:05 pm, noon 12:00
		// pm and the hour after midnight 00.
		assertEquals("07:05 pm", TimeFormatter.formatTimeMillis(evening, app));
		assertEquals("12:00 pm", TimeFormatter.formatTime(12, 0, app));
		assertEquals("00:15 am", TimeFormatter.formatTime(0, 15, app));
	}

	/** CustomTimePickerPreference reads the stored "H:m" form as well as the padded default. */
	@Test
	public void storedNightTimesParseToHourAndMinute() {
		// The stored "H:m" form and the padded form parse the same way.
		assertEquals(22, CustomTimePickerPreference.parseHour("22:00"));
		assertEquals(0, CustomTimePickerPreference.parseMinute("22:00"));
		assertEquals(7, CustomTimePickerPreference.parseHour("7:5"));
		assertEquals(5, CustomTimePickerPreference.parseMinute("7:5"));
	}
}
