/*
 * Checks the move reminder using the Tracking helper and the looper's clock. With a reminder
 * window around now, sitting must post notification 1 with the reminder title, text and LED colour
 * and a 1000 ms vibration after 16 looper minutes, but not after 14. The pending due time must
 * survive a service destroy and a new process. Walking must cancel the reminder, and a window
 * starting later must post nothing.
 */
package com.galvevo.actimate.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.galvevo.actimate.Phone;
import com.galvevo.actimate.R;
import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.share.CalendarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Job 13: after sitting for the interval inside the reminder window, a notification reminds to move. */
@RunWith(RobolectricTestRunner.class)
public class MoveReminderTest {

	private static final long HOUR = 3600_000L;

	private Application app;
	private Tracking phone;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		phone = new Tracking(app);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The reminder window, in hours from now. */
	private void window(int fromHours, int toHours) {
		long now = System.currentTimeMillis() - CalendarUtil.today().getTimeInMillis();
		UserSettings settings = UserSettings.getInstance(app);
		settings.setReminderStart(Math.floorMod(now + fromHours * HOUR, 24 * HOUR));
		settings.setReminderEnd(Math.floorMod(now + toHours * HOUR, 24 * HOUR));
	}

	@Test
	public void sittingForTheIntervalRemindsToMove() {
		window(-1, 1);
		phone.start();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		phone.sit(6);
		// Waiting 14 and then 2 minutes brackets the due time, which the second test puts 15
		// minutes after the sit.
		Tracking.idle(Duration.ofMinutes(14));
		assertNull(notifications.getNotification(1));
		Tracking.idle(Duration.ofMinutes(2));

		Notification n = notifications.getNotification(1);
		assertEquals(app.getString(R.string.notification_move_reminder_title), shadowOf(n).getContentTitle().toString());
		assertEquals(app.getString(R.string.notification_move_reminder_content), shadowOf(n).getContentText().toString());
		assertEquals(app.getResources().getColor(R.color.notification_led), n.ledARGB);
		// The shadow vibrator reports the last requested duration, which must be 1000 ms.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void aPendingReminderOutlastsAServiceRestart() throws Exception {
		window(-1, 1);
		ServiceController<WDService> service = phone.start();
		phone.sit(6);
		// The due time is computed right after the sit and compared below within 1 s.
		long due = System.currentTimeMillis() + 15 * 60_000;
		service.destroy();
		Phone.newProcess(app);
		// The stored reminder time is read after the service was destroyed and a new process was
		// set up, so it must outlast both.
		assertEquals(due, UserSettings.getInstance(app).getMovementReminderTime(), 1000);
	}

	@Test
	public void movingCancelsTheReminderAndOutsideItsWindowNoneIsPosted() {
		window(-1, 1);
		phone.start();
		phone.sit(6);
		// Walking right after the sit must clear the reminder, so nothing is posted even 20
		// minutes later.
		phone.walk(6);
		Tracking.idle(Duration.ofMinutes(20));
		assertNull(notifications.getNotification(1));

		// A window from one to two hours ahead excludes now; size 0 means no notification of any
		// id was posted.
		window(1, 2);
		phone.sit(6);
		Tracking.idle(Duration.ofMinutes(20));
		assertEquals(0, notifications.size());
	}
}
