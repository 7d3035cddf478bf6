/*
 * Drives one tracking session through the Tracking helper and real sleeps. Starting must register
 * a system status receiver, hold a wake lock, schedule a two-minute watchdog alarm and listen to
 * the accelerometer. After walking and then sitting, the sensor and lock must be released, a
 * restart alarm set 22 s later, and the stored entries must fall within the run. Firing the
 * restart alarm resumes listening; turning tracking off and firing the watchdog cancels both
 * alarms and stops the service.
 */
package com.galvevo.actimate.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galvevo.actimate.Phone;
import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.detector.SystemStatusReceiver;
import com.galvevo.actimate.evaluation.EvaluationRepository;
import com.galvevo.actimate.model.ActivityEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 12: tracking starts the service, which turns walking and sitting into stored events, lets the
 * sensor sleep while sitting, wakes on its alarm and stops when tracking is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTrackingTest {

	private Application app;
	private Tracking phone;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		phone = new Tracking(app);
	}

	@Test
	public void tracksWalkingThenSittingSleepsWakesAndStops() throws Exception {
		long begin = System.currentTimeMillis();
		ServiceController<WDService> service = phone.start();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof SystemStatusReceiver));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ScheduledAlarm watchdog = phone.alarm(WatchdogBroadcastReceiver.class);
		// The watchdog repeats every 120000 ms, and its first trigger must lie within 1 s of the
		// start plus two minutes; for example, a start of 5000 allows 124000 to 126000.
		assertEquals(120_000, watchdog.interval);
		assertEquals(begin + 120_000, watchdog.triggerAtTime, 1000);
		assertTrue(phone.sensorListened());

		// Sample timestamps do not move the system clock, so each 200 ms sleep gives the walk and
		// the sit at least that much wall-clock duration, which the checks below rely on.
		phone.walk(6);
		Thread.sleep(200);
		phone.sit(6);
		Thread.sleep(200);
		// The restart alarm is expected 22 s after this moment, within 1 s.
		long sitting = System.currentTimeMillis();
		// Advances the main looper's clock by 10 s so that delayed detection work runs.
		Tracking.idle(Duration.ofSeconds(10));

		// while sitting the sensor sleeps until the restart alarm 22 s on
		assertFalse(phone.sensorListened());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		ScheduledAlarm restart = phone.alarm(ServiceAutoStarter.class);
		assertEquals(sitting + 22_000, restart.triggerAtTime, 1000);

		// Every entry of the day must lie within this test's run, so nothing stored before begin
		// may appear.
		List<ActivityEntry> today = EvaluationRepository.getInstance(app).getStats();
		List<Integer> types = new ArrayList<>();
		for (ActivityEntry e : today) {
			types.add((int) e.getType());
			assertTrue(begin <= e.getStartTime() && e.getStartTime() < e.getEndTime() && e.getEndTime() <= System.currentTimeMillis());
		}
		// Only the last two entries are checked: type 0 from the walk, then type 2 from the sit.
		assertEquals(List.of(0, 2), types.subList(types.size() - 2, types.size()));
		ActivityEntry walked = today.get(today.size() - 2), sat = today.get(today.size() - 1);
		assertTrue(walked.getDuration() >= 200 && sat.getDuration() >= 200);
		// The walk's end and the sit's start may differ by at most 50 ms, which leaves no gap
		// between them.
		assertEquals(walked.getEndTime(), sat.getStartTime(), 50);

		// the alarm fires when its time has come on the phone's wall clock
		Thread.sleep(Math.max(0, restart.triggerAtTime - System.currentTimeMillis()));
		phone.fire(restart);
		assertTrue(phone.sensorListened());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// tracking off: both alarms cancelled, the service stopped
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_apptracking", false).commit();
		// The preference is committed first and then reloaded, so UserSettings sees tracking as
		// off before the watchdog fires.
		UserSettings.getInstance(app).loadPreferences();
		phone.fire(watchdog);
		assertNull(phone.alarm(ServiceAutoStarter.class));
		assertNull(phone.alarm(WatchdogBroadcastReceiver.class));
		// The stop shows up as a recorded stopService intent; destroying the controller then does
		// what the phone would, after which the sensor and lock must be released.
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(WDService.class.getName(), stopped.getComponent().getClassName());
		service.destroy();
		assertFalse(phone.sensorListened());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
