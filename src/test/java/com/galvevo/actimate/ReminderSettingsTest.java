/*
 * Opens ReminderActivity from the drawer of a started MainActivity. openReminders checks that the
 * drawer entry starts it for a result, and the screen is built from that intent. Changes go
 * through the screen's own views, and Screen.frames draws frames so slides and fades move on
 * before values are read. Leaving with onBackPressed stores the window in UserSettings and sets
 * the result code. With night time on, a window that reaches into the night is replaced and code 1
 * is returned, which main turns into an overlap alert.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.activities.ReminderActivity;
import com.galvevo.actimate.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: the reminder settings opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

	private static final long HOUR = 3600000L;

	private MainActivity main;
	private UserSettings settings;

	@Before
	public void setUp() throws Exception {
		// Reset comes before startMain, so main and the reminder screen share fresh settings.
		Phone.newProcess(RuntimeEnvironment.getApplication());
		main = Screen.startMain();
		// The same singleton the screens write to, so reads here reflect their changes.
		settings = UserSettings.getInstance(main);
	}

	@Test
	public void switchIntervalAndTimesAreStoredOnBackAndAWindowIntoNightTimeIsReplaced() {
		ShadowActivity.IntentForResult opened = openReminders();
		ReminderActivity reminders = Robolectric.buildActivity(ReminderActivity.class, opened.intent).setup().get();
		ListView rows = reminders.findViewById(R.id.reminderItems);
		CompoundButton toggle = reminders.findViewById(R.id.moveReminderCheckBox);

		// Switching reminders off stores false and fades row 1 to half alpha; switching them on
		// again restores both.
		toggle.performClick();
		Screen.frames(reminders);
		assertFalse(Screen.prefs().getBoolean("pref_key_activity_reminder", true));
		// alpha samples the row's running animation, so frames must run first; 0.01 allows for
		// rounding.
		assertEquals(0.5f, alpha(rows.getChildAt(1)), 0.01f);
		toggle.performClick();
		Screen.frames(reminders);
		assertTrue(settings.isActivityReminder());
		assertEquals(1f, alpha(rows.getChildAt(1)), 0.01f);

		// A tap on row 1 expands its content.
		rows.getChildAt(1).performClick();
		Screen.frames(reminders);
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.reminder_content).getVisibility());

		((Spinner) rows.getChildAt(0).findViewById(R.id.reminderInterval)).setSelection(3);
		((TimePicker) rows.getChildAt(1).findViewById(R.id.reminder_timePicker)).setHour(8);
		((TimePicker) rows.getChildAt(2).findViewById(R.id.reminder_timePicker)).setHour(20);
		// Frames after the spinner and pickers change, so the rows' value texts are refreshed.
		Screen.frames(reminders);
		// Spinner index 3 shows "30 min", and the index itself is what gets stored.
		assertEquals("30 min", value(rows.getChildAt(0)));
		assertTrue(value(rows.getChildAt(1)).startsWith("08:00"));
		reminders.onBackPressed();
		assertEquals(3, settings.getReminderIntervalIndex());
		// Picker hours are stored as ms after midnight: 8 gives 8*3600000 = 28,800,000.
		assertEquals(8 * HOUR, settings.getReminderStart());
		assertEquals(20 * HOUR, settings.getReminderEnd());
		// Code 0 means the window was kept as set.
		assertEquals(0, shadowOf(reminders).getResultCode());

		// With night time on, a start at 6:00 lies within the night, so on back the window becomes
		// 7:00 to 22:00 and the code is 1.
		Screen.prefs().edit().putBoolean("pref_key_use_night_time", true).commit();
		settings.loadPreferences();
		opened = openReminders();
		reminders = Robolectric.buildActivity(ReminderActivity.class, opened.intent).setup().get();
		rows = reminders.findViewById(R.id.reminderItems);
		((TimePicker) rows.getChildAt(1).findViewById(R.id.reminder_timePicker)).setHour(6);
		reminders.onBackPressed();
		assertEquals(7 * HOUR, settings.getReminderStart());
		assertEquals(22 * HOUR, settings.getReminderEnd());
		assertEquals(1, shadowOf(reminders).getResultCode());

		// Handing this result to main makes it show the overlap alert.
		shadowOf(main).receiveResult(opened.intent, shadowOf(reminders).getResultCode(), shadowOf(reminders).getResultIntent());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(main.getString(R.string.move_reminder_time_overlap_title), shadowOf(alert).getTitle().toString());

		((ViewGroup) rows.getParent()).getChildAt(2).performClick();
		// The third child of the list's parent was tapped above and opens SettingsActivity.
		Intent notificationSettings = shadowOf(reminders).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), notificationSettings.getComponent().getClassName());
	}

	private ShadowActivity.IntentForResult openReminders() {
		Screen.tapDrawerEntry(main, 2);
		// A for-result start is what lets main receive the reminder screen's result later.
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ReminderActivity.class.getName(), opened.intent.getComponent().getClassName());
		return opened;
	}

	private static String value(View row) {
		return ((TextView) row.findViewById(R.id.reminder_item_value)).getText().toString();
	}

	private static float alpha(View row) {
		Transformation t = new Transformation();
		// Samples the row's animation at the current animation time to read its alpha.
		row.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		return t.getAlpha();
	}
}
