/*
 * Keeps one process-wide, in-memory copy of the app's settings and flags, backed by the default
 * SharedPreferences, and tells registered UpdateListeners whenever that copy is reloaded. Most
 * setters write one key through savePreference and then call loadPreferences, which rereads every
 * key into the fields and notifies each listener. setMovementReminderTime, setNextServiceWakeup
 * and markDbUpdated instead set their field and write the key without notifying anyone. The
 * toggled flag lives only in memory and is never persisted. isInActivityReminderWindow combines
 * the loaded reminder start and end offsets with the current clock.
 */
package com.galvevo.actimate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.galvevo.actimate.popup.TimeFormatter;
import com.galvevo.actimate.power.listener.UpdateListener;
import com.galvevo.actimate.share.CalendarUtil;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data holder wrapper for user settings.
 * 
 */
public class UserSettings {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static UserSettings instance;
    /**
     * Context from the first getInstance call; every read and write goes through its default
     * SharedPreferences.
     */
    private Context context;
    /**
     * Set by setToggled and flipped by toggle; held only in memory, so a new instance starts with
     * false.
     */
    private boolean toggled = false;
    /**
     * Raw list of UpdateListener objects, cast back in loadPreferences; addListener keeps
     * duplicates out of it.
     */
    private ArrayList listeners = new ArrayList();
    private boolean tutorialSeen;
    private String goalsSoundTone;
    private boolean appRated;
    private boolean statusNotification;
    private boolean activityReminder;
    private boolean goalsNotification;
    private boolean appTracking;
    private boolean inactiveHandling;
    private boolean goalsVibration;
    private boolean goalsSound;
    private boolean popupsEnabled;
    private boolean useNightTime;
    private boolean inNightTime;
    private boolean accuracy;
    /**
     * Index into reminderIntervals, stored under pref_key_activity_reminder_interval; it must stay
     * within 0 to 5 for getReminderIntervalMillis to index the array.
     */
    private int reminderIntervalIndex;
    private int reminderCount;
    /**
     * reminderEnd and reminderStart are used as millisecond offsets from local midnight:
     * isInActivityReminderWindow adds them to the day's start and wraps them with DAY_IN_MILLIS.
     */
    private long reminderEnd;
    private long reminderStart;
    private long nightTimeStart;
    private long nightTimeEnd;
    private long lastDbUpdate;
    private long healthCareLastShown;
    private long nextServiceWakeup;
    private long reminderLastShown;
    private long movementReminderTime;

    /**
     * Interval choices in milliseconds, from 10 to 60 minutes; the stored index picks one, so the
     * default index 1 gives 900000 ms, which is 15 minutes.
     */
    public static final long[] reminderIntervals = {
            10 * 60 * 1000,
            15 * 60 * 1000,
            20 * 60 * 1000,
            30 * 60 * 1000,
            45 * 60 * 1000,
            60 * 60 * 1000,
    };

    /**
     * Singleton
     */
    public static UserSettings getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (instance == null)
            instance = new UserSettings(context);
        return instance;
    }

    private UserSettings(Context context) {
        this.context = context;
        // The listener list is still empty here, so this first load fills the fields without
        // notifying anyone.
        loadPreferences();
    }

    /**
     * Saves preferences based on the type of value passed in.
     */
    private void savePreference(Context context, String key, Object value) {
        // Each call opens a fresh editor and writes just one key.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else  if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            // An unsupported type is only logged; the commit below then writes nothing new.
            Logger.log(LogLevel.ERROR, "UserSettings.saveInPrefs", "Invalid datatype: " + value.toString());
        }
        // commit returns only after the write finishes, so the calling thread blocks on storage
        // for each saved key.
        editor.commit();
    }

    public long getReminderEnd() {
        return reminderEnd;
    }

    public long getReminderIntervalMillis() {
        // Maps the stored index to milliseconds, e.g. index 3 gives 30 * 60 * 1000 = 1800000.
        return reminderIntervals[reminderIntervalIndex];
    }

    public int getReminderIntervalIndex() {
        return reminderIntervalIndex;
    }

    public boolean isAppRated() {
        return appRated;
    }

    public int getReminderCount() {
        return reminderCount;
    }

    public long getReminderLastShown() {
        return reminderLastShown;
    }

    public long getNextServiceWakeup() {
        return nextServiceWakeup;
    }

    /**
     * Loads all preferences into the UserSetting object and notifies the listeners.
     */
    public void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        tutorialSeen = prefs.getBoolean("flag_tutorial_seen", false);
        appTracking = prefs.getBoolean("pref_key_apptracking", true);
        statusNotification = prefs.getBoolean("pref_key_status_notification", false);
        popupsEnabled = prefs.getBoolean("pref_key_popups", true);
        // Time-stamp keys like this one fall back to the current time when unset, so a missing key
        // reads as "just now" on each load rather than as zero.
        healthCareLastShown = prefs.getLong("health_care_last_shown", System.currentTimeMillis());
        inactiveHandling = prefs.getBoolean("pref_key_inactive_handling", true);
        activityReminder = prefs.getBoolean("pref_key_activity_reminder", true);
        // Night times are parsed from strings defaulting to 22:00 and 07:00, and must load before
        // the reminder bounds, whose defaults are derived from them.
        nightTimeStart = TimeFormatter.parseDuration(prefs.getString("pref_key_night_time_start", "22:00"));
        nightTimeEnd = TimeFormatter.parseDuration(prefs.getString("pref_key_night_time_end", "07:00"));
        // Without a stored value the reminder window starts 1 past the night end and ends 1 past
        // the night start, on the parseDuration scale.
        reminderStart = prefs.getLong("pref_key_activity_reminder_start", nightTimeEnd + 1);
        reminderEnd = prefs.getLong("pref_key_activity_reminder_end", nightTimeStart + 1);
        // Default index 1 selects the 15-minute interval.
        reminderIntervalIndex = prefs.getInt("pref_key_activity_reminder_interval", 1);
        movementReminderTime = prefs.getLong("movement_reminder_time", 0);
        goalsNotification = prefs.getBoolean("pref_key_goals_notification", true);
        goalsVibration = prefs.getBoolean("pref_key_goals_vibration", true);
        goalsSound = prefs.getBoolean("pref_key_goals_sound", false);
        goalsSoundTone = prefs.getString("pref_key_goals_sound_tone",
                "content://settings/system/notification_sound");
        useNightTime = prefs.getBoolean("pref_key_use_night_time", false);
        inNightTime = prefs.getBoolean("pref_key_in_night_time", false);
        appRated = prefs.getBoolean("flag_app_rated", false);
        reminderCount = prefs.getInt("app_reminder_count", 0);
        reminderLastShown = prefs.getLong("reminder_last_shown", System.currentTimeMillis());
        lastDbUpdate = prefs.getLong("last_db_update", System.currentTimeMillis());
        nextServiceWakeup = prefs.getLong("next_svc_wakeup", 0);
        accuracy = prefs.getBoolean("pref_key_accuracy", false);

        // Every registered listener is called on each load, including the loads triggered by the
        // setters below.
        for (Object obj : listeners) {
            UpdateListener l = (UpdateListener) obj;
            l.onUpdate();
        }
    }

    /**
     * The argument is stored as the interval index, not as a duration.
     */
    public void setReminderInterval(int interval) {
        savePreference(context, "pref_key_activity_reminder_interval", interval);
        loadPreferences();
    }

    /**
     * Writes the value without reloading, like setNextServiceWakeup.
     */
    public void setMovementReminderTime(long time) {
        this.movementReminderTime = time;
        savePreference(context, "movement_reminder_time", time);
    }

    /**
     * Adds a listener to be notified on data changes.
     */
    public void addListener(UpdateListener listener) {
        // contains uses equals, so a listener already present is not added again and is called
        // once per load.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public void setTutorialSeen() {
        savePreference(context, "flag_tutorial_seen", true);
        loadPreferences();
    }

    public void setReminderStart(long reminderStart) {
        savePreference(context, "pref_key_activity_reminder_start", reminderStart);
        loadPreferences();
    }

    /**
     * Removes a listener from being notified.
     */
    public void removeListener(UpdateListener listener) {
        // Removing a listener that is not registered does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setPopupsEnabled(boolean popupsEnabled) {
        savePreference(context, "pref_key_popups", popupsEnabled);
        loadPreferences();
    }

    /**
     * Flips the in-memory flag only; nothing is saved and listeners are not called.
     */
    public void toggle() {
        toggled = !toggled;
    }

    public void setReminderEnd(long reminderEnd) {
        savePreference(context, "pref_key_activity_reminder_end", reminderEnd);
        loadPreferences();
    }

    public void setInNightTime(boolean inNightTime) {
        savePreference(context, "pref_key_in_night_time", inNightTime);
        loadPreferences();
    }

    public void setNextServiceWakeup(long nextServiceWakeup) {
        // Setting the field directly makes the new value readable at once, without a full reload
        // or listener callbacks.
        this.nextServiceWakeup = nextServiceWakeup;
        savePreference(context, "next_svc_wakeup", nextServiceWakeup);
    }

    public void setActivityReminder(boolean activityReminder) {
        savePreference(context, "pref_key_activity_reminder", activityReminder);
        loadPreferences();
    }

    public boolean isToggled() {
        return toggled;
    }

    public void incrementReminderCount() {
        // Reads the cached count, so the stored value becomes cached + 1; the reload then brings
        // the field up to date.
        savePreference(context, "app_reminder_count", getReminderCount() + 1);
        loadPreferences();
    }

    public void markReminderShown() {
        savePreference(context, "reminder_last_shown", System.currentTimeMillis());
        loadPreferences();
    }

    public void markHealthCareShown() {
        savePreference(context, "health_care_last_shown", System.currentTimeMillis());
        loadPreferences();
    }

    public void markDbUpdated() {
        // Field and stored key get the same timestamp without a reload, so listeners are not
        // called.
        lastDbUpdate = System.currentTimeMillis();
        savePreference(context, "last_db_update", lastDbUpdate);
    }

    public long getMovementReminderTime() {
        return movementReminderTime;
    }

    public long getLastDbUpdate() {
        return lastDbUpdate;
    }

    public boolean isAppTracking() {
        return appTracking;
    }

    public boolean isPopupsEnabled() {
        return popupsEnabled;
    }

    public boolean isInactiveHandling() {
        return inactiveHandling;
    }

    public long getHealthCareLastShown() {
        return healthCareLastShown;
    }

    public boolean isTutorialSeen() {
        return tutorialSeen;
    }

    public boolean isGoalsVibration() {
        return goalsVibration;
    }

    public boolean isGoalsSound() {
        return goalsSound;
    }

    public boolean isGoalsNotification() {
        return goalsNotification;
    }

    public String getGoalsSoundTone() {
        return goalsSoundTone;
    }

    public boolean isUseNightTime() {
        return useNightTime;
    }

    public boolean isInNightTime() {
        return inNightTime;
    }

    public long getNightTimeStart() {
        return nightTimeStart;
    }

    public long getNightTimeEnd() {
        return nightTimeEnd;
    }

    public boolean isActivityReminder() {
        return activityReminder;
    }

    public long getReminderStart() {
        return reminderStart;
    }

    /**
     * Tests whether the current local (system) time is within the window specified through the reminder-start-time and
     * reminder-end-time properties.
     * @return true, if current time is located in reminder window
     */
    public boolean isInActivityReminderWindow() {
        // A window that crosses midnight has end below start; adding a day gives its real length,
        // e.g. start 22:00 and end 06:00 give -16 h + 24 h = 8 h.
        long windowLength = reminderEnd - reminderStart;
        if (windowLength < 0) windowLength += DateUtils.DAY_IN_MILLIS;
        
        Calendar today = CalendarUtil.startOfDay(CalendarUtil.today());
        long time = today.getTimeInMillis();
        // The window is anchored at the start of the current local day, or of the day before
        // while today's start is still ahead, so a window that began yesterday can still be open.
        long windowStart = time + reminderStart;
        long now = System.currentTimeMillis();
        // For that 22:00 to 06:00 window at 01:00: today's 22:00 is still ahead, so windowStart
        // moves back to yesterday's 22:00, and 01:00 falls inside the 8 h span.
        if (windowStart > now) windowStart -= DateUtils.DAY_IN_MILLIS;

        // Both bounds are exclusive, so the exact start or end instant counts as outside, and
        // equal start and end give a zero-length window that never matches.
        return now > windowStart && now < windowStart + windowLength;
    }
}
