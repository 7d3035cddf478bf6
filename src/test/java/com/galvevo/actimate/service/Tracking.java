package com.galvevo.actimate.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** What the phone does around the tracking service in tests: its accelerometer, clock and alarms. */
final class Tracking {

	private final Application app;
	private final SensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Random noise = new Random(7);
	private long nanos = 1_000_000_000L;

	Tracking(Application app) {
		this.app = app;
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** Tracking starts as the app starts it; the phone then creates the service it asked for. */
	ServiceController<WDService> start() {
		ServiceAutoStarter.checkCompanionExecution(app);
		Intent started = shadowOf(app).getNextStartedService();
		if (started == null || !WDService.class.getName().equals(started.getComponent().getClassName()))
			throw new AssertionError("WDService not started: " + started);
		ServiceController<WDService> service = Robolectric.buildService(WDService.class, started).create().startCommand(0, 1);
		running(true);
		return service;
	}

	void running(boolean running) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		if (running) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, WDService.class);
			list.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	boolean sensorListened() {
		return !shadowOf(sensors).getListeners().isEmpty();
	}

	/** Samples at 50 Hz to the registered listeners: walking swings the magnitude by several m/s^2. */
	void walk(int seconds) {
		for (int i = 0; i < seconds * 50; i++) {
			double phase = 2 * Math.PI * 2 * i / 50.0;
			sample(1 + 3 * Math.sin(phase), 9 + 4 * Math.sin(phase), 2 + Math.cos(phase), 0.3);
		}
	}

	/** Seated with the phone in a pocket: little variation, gravity mostly along y. */
	void sit(int seconds) {
		for (int i = 0; i < seconds * 50; i++)
			sample(1.5, 9.4, 2.5, 0.04);
	}

	/** Flat on a table: nearly no variation, gravity along z. */
	void lie(int seconds) {
		for (int i = 0; i < seconds * 50; i++)
			sample(0.1, 0.2, 9.8, 0.01);
	}

	private void sample(double x, double y, double z, double sd) {
		float[] v = {(float) (x + sd * noise.nextGaussian()), (float) (y + sd * noise.nextGaussian()), (float) (z + sd * noise.nextGaussian())};
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(v).setTimestamp(nanos).build());
		nanos += 20_000_000L;
	}

	static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** The pending alarm whose intent targets the given receiver, or null. */
	ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
				return a;
		return null;
	}

	/** The phone fires the alarm: its broadcast is delivered. */
	void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
