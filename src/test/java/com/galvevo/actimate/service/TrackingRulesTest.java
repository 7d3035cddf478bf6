/*
 * Pins down the rules under background tracking by sending broadcasts, editing preferences and
 * using the Tracking helper directly. The rules cover night time in local time, the watchdog
 * restarting a service whose database has gone stale, the default reminder window and windows
 * crossing midnight, sensor sleep, putting the phone down after a walk, and connecting power. The
 * helpers turn hour offsets into times of day, drain the stopped-service queue and read recent
 * entries, newest first, from the database.
 */
package com.galvevo.actimate.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galvevo.actimate.Phone;
import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.data.watchdog.WatchdogDataSource;
import com.galvevo.actimate.detector.EventsDetectorHandler;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.share.CalendarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;

/** The rules background tracking and the move reminder rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

	private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

	private Application app;
	private Tracking phone;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		phone = new Tracking(app);
	}

	/** Local time of day hours from now, in ms since midnight. */
	private static long timeOfDay(long hours) {
		return Math.floorMod(System.currentTimeMillis() - CalendarUtil.today().getTimeInMillis() + hours * HOUR, DAY);
	}

	/**
	 * Formats ms since midnight as HH:mm and drops the seconds; for example, 5400000 gives
	 * "01:30".
	 */
	private static String hhmm(long t) {
		return String.format("%02d:%02d", t / HOUR, t % HOUR / 60_000);
	}

	/**
	 * The broadcast goes straight to the watchdog receiver, and idling lets its main-thread work
	 * finish before the test checks anything.
	 */
	private void watchdogFires() {
		app.sendBroadcast(new Intent(app, WatchdogBroadcastReceiver.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Empties the stopped-service queue, counting each entry and requiring each to be WDService,
	 * so the next count starts from zero.
	 */
	private int stops() {
		int n = 0;
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; n++)
			assertEquals(WDService.class.getName(), i.getComponent().getClassName());
		return n;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<ActivityEntry> recentEvents() {
		WatchdogDataSource db = new WatchdogDataSource(app);
		db.open();
		ArrayList<ActivityEntry> events = db.getRecentEvents(10);
		db.close();
		return events;
	}

	private ArrayList<ActivityEntry> nightEvents() {
		ArrayList<ActivityEntry> events = recentEvents();
		// Keeps only the entries of type 7, which the night checks count.
		events.removeIf(e -> e.getType() != 7);
		return events;
	}

	@Test
	public void nightTimeStopsTheServiceOnceAndWakesAtItsEnd() {
		TimeZone zone = TimeZone.getDefault();
		// a phone far from UTC: the window is local time
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
		try {
			// Reports the service as running so that the watchdog has a service to stop.
			phone.running(true);
			ShadowApplication shadowApp = shadowOf(app);
			// { start, end } in hours from now: a night that began today, one that began yesterday, one that is over
			for (int[] night : new int[][] {{-1, 1}, {2, 1}, {-2, -1}}) {
				// The start is cut to a whole minute because hhmm drops seconds, which makes the
				// exact start comparison below possible.
				long start = timeOfDay(night[0]) / 60_000 * 60_000;
				PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_use_night_time", true)
						.putString("pref_key_night_time_start", hhmm(start)).putString("pref_key_night_time_end", hhmm(timeOfDay(night[1]))).commit();
				// Clearing the flag and the started services gives each case a clean start.
				UserSettings.getInstance(app).setInNightTime(false);
				shadowApp.clearStartedServices();
				// The watchdog fires twice: during the night each firing stops the service, giving
				// 2 stops, but only one night entry may be stored.
				watchdogFires();
				watchdogFires();
				// A positive end offset means the night is still running: {-1,1} began an hour
				// ago, {2,1} began 22 hours ago yesterday, and {-2,-1} has already ended.
				boolean inNight = night[1] > 0;
				assertEquals(inNight, UserSettings.getInstance(app).isInNightTime());
				assertEquals(inNight ? 2 : 0, stops());
				assertNull(shadowApp.getNextStartedService());
				if (inNight) {
					ArrayList<ActivityEntry> nights = nightEvents();
					assertEquals(1, nights.size());
					ActivityEntry n = nights.get(0);
					// For {2,1} the entry started yesterday; floorMod maps that start back to the
					// configured time of day.
					assertEquals(start, Math.floorMod(n.getStartTime() - CalendarUtil.today().getTimeInMillis(), DAY));
					assertTrue(n.getStartTime() < System.currentTimeMillis() && System.currentTimeMillis() < n.getEndTime());
					// The restart alarm must fire exactly when the night entry ends.
					assertEquals(n.getEndTime(), phone.alarm(ServiceAutoStarter.class).triggerAtTime);
				}
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void watchdogRestartsAServiceWithoutDatabaseUpdateForTwoMinutes() {
		phone.running(true);
		// A last update 3 minutes ago is past the two-minute limit and must cause a stop and a
		// restart; 1 minute ago must cause neither.
		for (long minutesAgo : new long[] {3, 1}) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_db_update", System.currentTimeMillis() - minutesAgo * 60_000).commit();
			UserSettings.getInstance(app).loadPreferences();
			watchdogFires();
			boolean zombie = minutesAgo > 2;
			assertEquals(zombie ? 1 : 0, stops());
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(zombie, started != null && WDService.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void reminderWindowDefaultsToWakingHoursAndMayCrossMidnight() {
		UserSettings settings = UserSettings.getInstance(app);
		// nothing stored: the window runs from the end of night time (07:00) to its start (22:00)
		assertEquals(7 * HOUR + 1, settings.getReminderStart());
		assertEquals(22 * HOUR + 1, settings.getReminderEnd());
		// { start, end } in hours from now; the second began yesterday and ends today
		for (int[] window : new int[][] {{-1, 1}, {2, 1}, {1, 2}, {-2, -1}, {-1, -2}}) {
			settings.setReminderStart(timeOfDay(window[0]));
			settings.setReminderEnd(timeOfDay(window[1]));
			// The expected result is whether the time since the start is shorter than the window's
			// length, both taken mod 24. For {2,1}, 22 < 23 means inside; for {1,2}, 23 < 1 fails,
			// so it is outside.
			assertEquals(Math.floorMod(-window[0], 24) < Math.floorMod(window[1] - window[0], 24), settings.isInActivityReminderWindow());
		}
	}

	@Test
	public void sensorSleepsOnlyWhileStillAndOutsideATransition() {
		phone.start();
		// Walking alone must not set a restart alarm even after 30 looper seconds.
		phone.walk(6);
		Tracking.idle(Duration.ofSeconds(30));
		assertNull(phone.alarm(ServiceAutoStarter.class));
		// sitting, then the first window of walking: a transition from sitting defers the sleep
		phone.sit(6);
		phone.walk(4);
		Tracking.idle(Duration.ofSeconds(60));
		// The sensor stays on, and no restart alarm exists after a minute.
		assertNull(phone.alarm(ServiceAutoStarter.class));
		assertTrue(phone.sensorListened());
		// put down flat: inactive, the sensor sleeps for 40 s
		phone.lie(6);
		long now = System.currentTimeMillis();
		Tracking.idle(Duration.ofSeconds(10));
		// Lying flat sets the restart 40 s ahead, within 1 s, compared with the 22 s seen after
		// sitting.
		assertEquals(now + 40_000, phone.alarm(ServiceAutoStarter.class).triggerAtTime, 1000);
		assertFalse(phone.sensorListened());
	}

	@Test
	public void puttingThePhoneDownEndsAWalkOfMinutesFourMinutesBack() {
		// A stored entry of type 0 runs from six minutes ago to ten seconds ago before the service
		// starts.
		long begin = System.currentTimeMillis() - 6 * 60_000;
		WatchdogDataSource db = new WatchdogDataSource(app);
		db.open();
		db.insertEvent((short) 0, begin, System.currentTimeMillis() - 10_000);
		db.close();
		phone.start();
		phone.lie(6);
		long now = System.currentTimeMillis();
		ArrayList<ActivityEntry> events = recentEvents();
		ActivityEntry down = events.get(0), walked = events.get(1);
		assertEquals(8, down.getType());
		assertEquals(begin, walked.getStartTime());
		// The walk is cut to end about four minutes before now, within 1 s, and the down entry of
		// type 8 starts exactly there.
		assertEquals(now - 240_000, walked.getEndTime(), 1000);
		assertEquals(walked.getEndTime(), down.getStartTime());
	}

	@Test
	public void connectingPowerEndsDetectionWithoutSleepAlarm() throws Exception {
		// After power is connected, the current event is of type 8, the sensor stops, and no sleep
		// alarm is set.
		ServiceController<WDService> service = phone.start();
		phone.walk(6);
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		Tracking.idle(Duration.ofSeconds(30));
		ActivityEntry charging = EventsDetectorHandler.getInstance(app).getCurrentEvent();
		assertEquals(8, charging.getType());
		assertFalse(phone.sensorListened());
		assertNull(phone.alarm(ServiceAutoStarter.class));

		// the service comes back and the phone walks: the next charger leaves the first detector's event alone
		service.destroy();
		// Clearing the running list before start matches a service that has really gone, and start
		// then marks it running again.
		phone.running(false);
		phone.start();
		phone.walk(6);
		long walked = System.currentTimeMillis();
		// The pause puts the second power broadcast clearly after the walk's end time.
		Thread.sleep(500);
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		Tracking.idle(Duration.ofSeconds(30));
		// The first charging entry is found again by its start time; its end must not have moved
		// past the second walk, so the new detector left it alone.
		ActivityEntry charged = recentEvents().stream().filter(e -> e.getStartTime() == charging.getStartTime()).findFirst().get();
		assertTrue(charged.getEndTime() <= walked);
	}
}
