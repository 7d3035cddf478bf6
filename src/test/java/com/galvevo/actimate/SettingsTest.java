/*
 * Opens SettingsActivity from the drawer and checks its rows and summaries. It then sets a
 * night-time start one hour back through the preference's time dialog and checks that an event of
 * type 7 starting then is stored and that a restart alarm for ServiceAutoStarter is scheduled.
 * Finally it toggles popups, waits until near the alarm's time and pauses the screen, expecting
 * settings reloaded and WDService started. tap finds a preference's row by identity in the list
 * adapter. setUp registers media info for the default notification sound, so Robolectric's media
 * player accepts that source.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.activities.SettingsActivity;
import com.galvevo.actimate.data.watchdog.WatchdogDataSource;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.popup.TimeFormatter;
import com.galvevo.actimate.service.ServiceAutoStarter;
import com.galvevo.actimate.service.WDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.TimeZone;

/** Job 10: the preference screen opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		// the phone's default notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://settings/system/notification_sound")),
				new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void nightTimeChangeReschedulesAndLeavingReloadsSettingsAndRechecksTracking() throws Exception {
		MainActivity main = Screen.startMain();
		Screen.tapDrawerEntry(main, 3);
		Intent opened = shadowOf(main).getNextStartedActivity();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
		SettingsActivity screen = controller.get();
		assertEquals(3 + 12, screen.getListView().getAdapter().getCount());
		assertEquals("Default (None)", screen.findPreference("pref_key_goals_sound_tone").getSummary().toString());
		// The expected summary goes through TimeFormatter, so it matches whatever clock form the
		// phone uses.
		assertEquals(TimeFormatter.formatTime(22, 0, app), screen.findPreference("pref_key_night_time_start").getSummary().toString());

		// a phone whose time of day is hours ahead of UTC's on the same day: night time is local time
		TimeZone zone = TimeZone.getDefault();
		// Etc/GMT-N lies N hours ahead of UTC. For utcHour up to 20, N = min(12, 22 - utcHour)
		// keeps the local hour at 22 or below on UTC's day: UTC 18 gives GMT-4, local 22. Later
		// hours use GMT+12, 12 hours behind, which gives a local 9 to 11.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(utcHour <= 20 ? "Etc/GMT-" + Math.min(12, 22 - utcHour) : "Etc/GMT+12"));
		try {
			// night began an hour ago, after midnight: tonight's night is recorded
			Calendar start = Calendar.getInstance();
			// A start one hour back on the local clock.
			start.add(Calendar.HOUR_OF_DAY, -1);
			tap(screen, "pref_key_night_time_start");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The picker is the first child of the dialog's custom view.
			TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
			picker.setHour(start.get(Calendar.HOUR_OF_DAY));
			picker.setMinute(start.get(Calendar.MINUTE));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// The preference is stored in "H:mm" form.
			assertEquals(String.format("%d:%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)),
					Screen.prefs().getString("pref_key_night_time_start", null));
			WatchdogDataSource events = new WatchdogDataSource(app);
			events.open();
			// The most recent event is the recorded night.
			ActivityEntry night = (ActivityEntry) events.getRecentEvents(1).get(0);
			events.close();
			assertEquals(7, night.getType());
			// Seconds and ms are cleared because the picker sets only the hour and minute.
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			assertEquals(start.getTimeInMillis(), night.getStartTime());
		} finally {
			// The zone is restored in finally, so later tests run in it even if an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The alarm's pending intent is read through its shadow to get the component it targets.
		assertEquals(ServiceAutoStarter.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

		// The tap turns popups on.
		tap(screen, "pref_key_popups");
		assertTrue(UserSettings.getInstance(app).isPopupsEnabled());
		// Drains the started-service queue, so the next read sees only the service started by the
		// pause.
		while (shadowOf(app).getNextStartedService() != null) { }
		// leaving once the restart alarm's time has come starts tracking
		Thread.sleep(Math.max(0, restart.triggerAtTime - 1000 - System.currentTimeMillis()));
		controller.pause();
		// The pause reloads UserSettings, and popups read as off again.
		assertFalse(UserSettings.getInstance(app).isPopupsEnabled());
		assertEquals(WDService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static void tap(SettingsActivity screen, String key) {
		// Rows are matched by identity against the Preference object; if none matches, an
		// AssertionError names the key.
		Preference preference = screen.findPreference(key);
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}
}
