package com.galvevo.actimate;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.galvevo.actimate.detector.EventsDetectorHandler;
import com.galvevo.actimate.detector.SystemStatusReceiver;
import com.galvevo.actimate.detector.WakeLockManager;
import com.galvevo.actimate.evaluation.EvaluationRepository;
import com.galvevo.actimate.model.FontManager;
import com.galvevo.actimate.texts.EvaluationTexts;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the phone does around the app in tests: each test starts the app as a new process (its
 * singletons begin anew, as statics do in a fresh process) on a phone with its sticky battery
 * broadcast.
 */
public final class Phone {

	public static void newProcess(Context context) throws Exception {
		for (Class<?> c : new Class<?>[] {UserSettings.class, EventsDetectorHandler.class, SystemStatusReceiver.class,
				WakeLockManager.class, EvaluationRepository.class, FontManager.class, EvaluationTexts.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Field listeners = EventsDetectorHandler.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0);
		context.sendStickyBroadcast(battery);
	}
}
