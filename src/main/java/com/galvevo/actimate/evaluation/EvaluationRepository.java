package com.galvevo.actimate.evaluation;

import android.content.Context;

import com.galvevo.actimate.data.watchdog.WatchdogDataSource;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.popup.ActivitySummarizer;
import com.galvevo.actimate.power.listener.ResetListener;
import com.galvevo.actimate.power.listener.TimeChangeListener;
import com.galvevo.actimate.share.CalendarUtil;
import com.galvevo.actimate.share.DelayedCallback;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Singleton that holds the selected day: its events, its current event and its evaluation.
 * Selecting a day notifies the TimeChangeListeners with onTime. While today is selected the day is
 * reloaded every REFRESH_INTERVAL ms and the listeners get onTick.
 */
public class EvaluationRepository {

	private static final int REFRESH_INTERVAL = 10000;

	/**
	 * Keeps the application context of the first getInstance call.
	 */
	private static EvaluationRepository instance;
	private final Context context;
	private final ArrayList<TimeChangeListener> listeners = new ArrayList<TimeChangeListener>();
	private final ResetListener refreshListener = new RefreshTick();
	/**
	 * Created on the first selection, so its Handler binds to the thread that selects days.
	 */
	private DelayedCallback refreshTimer;

	private Calendar date;
	private ArrayList<ActivityEntry> stats;
	private ActivityEntry currentActivity;
	private ActivityEvaluator evaluator;

	/**
	 * Reloads the selected day and ticks the listeners, as long as today is selected and someone
	 * listens. selectDay starts it again.
	 */
	class RefreshTick implements ResetListener {
		@Override
		public void onReset() {
			if (CalendarUtil.isToday(date) && !listeners.isEmpty()) {
				loadDay(date);
				for (TimeChangeListener l : new ArrayList<TimeChangeListener>(listeners)) {
					l.onTick();
				}
				refreshTimer.scheduleCallback(REFRESH_INTERVAL, refreshListener);
			}
		}
	}

	private EvaluationRepository(Context context) {
		this.context = context;
	}

	public static EvaluationRepository getInstance(Context context) {
		if (instance == null)
			instance = new EvaluationRepository(context.getApplicationContext());
		return instance;
	}

	/**
	 * Copies the list and each of its entries.
	 */
	private static ArrayList<ActivityEntry> copyEntries(ArrayList<ActivityEntry> entries) {
		ArrayList<ActivityEntry> copy = new ArrayList<ActivityEntry>(entries.size());
		for (ActivityEntry e : entries) {
			copy.add(new ActivityEntry(e));
		}
		return copy;
	}

	/**
	 * Reads the day's events and its current event, and evaluates them. The summary works on
	 * copies, because it changes its list in place.
	 */
	@SuppressWarnings("unchecked")
	private void loadDay(Calendar day) {
		Calendar startOfDay = Calendar.getInstance();
		startOfDay.setTimeInMillis(day.getTimeInMillis());
		CalendarUtil.startOfDay(startOfDay);

		WatchdogDataSource dataSource = new WatchdogDataSource(context);
		dataSource.open();
		ArrayList<ActivityEntry> dayStats = dataSource.getEventsForDay(startOfDay.getTimeInMillis());
		ActivityEntry current = dataSource.getEventForDay(day.getTimeInMillis());
		dataSource.close();

		date = startOfDay;
		stats = dayStats;
		currentActivity = current;
		evaluator = ActivityEvaluator.getInstance(ActivitySummarizer.summarize(copyEntries(stats), context));
	}

	/**
	 * Loads today when no day has been selected yet.
	 */
	private void ensureLoaded() {
		if (date == null) {
			loadDay(CalendarUtil.today());
		}
	}

	/**
	 * Loads the day, notifies the listeners with onTime, and keeps refreshing while it is today.
	 */
	public void selectDay(Calendar day) {
		loadDay(day);

		if (refreshTimer == null) {
			refreshTimer = new DelayedCallback();
		}
		refreshTimer.cancel();

		for (TimeChangeListener l : new ArrayList<TimeChangeListener>(listeners)) {
			l.onTime(day);
		}

		if (CalendarUtil.isToday(date)) {
			refreshTimer.scheduleCallback(REFRESH_INTERVAL, refreshListener);
		}
	}

	/**
	 * A copy of the selected day, at its start.
	 */
	public Calendar getDate() {
		ensureLoaded();
		return (Calendar) date.clone();
	}

	/**
	 * A fresh list of fresh entries on each call, so callers may change both.
	 */
	public ArrayList<ActivityEntry> getStats() {
		ensureLoaded();
		return copyEntries(stats);
	}

	/**
	 * The last event of the selected day, or null if it has none.
	 */
	public ActivityEntry getCurrentActivity() {
		ensureLoaded();
		return currentActivity;
	}

	public ActivityEvaluator getEvaluator() {
		ensureLoaded();
		return evaluator;
	}

	/**
	 * A listener already registered is not added again.
	 */
	public void addListener(TimeChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(TimeChangeListener listener) {
		listeners.remove(listener);
	}
}
