/*
 * Keeps the WDService tracking service alive on a schedule and stopped during the user's night
 * window. Restart alarms set here and the repeating watchdog both end in checkCompanionExecution.
 * That method first applies the night-time rules. It then either sleeps again until the stored
 * next wake-up, starts the service, restarts a stalled one, or asks WakeLockManager to prevent
 * sleep. The next wake-up time kept in UserSettings is the shared state that tells a planned alarm
 * from an early one.
 */
package com.galvevo.actimate.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.detector.WakeLockManager;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;
import com.galvevo.actimate.popup.TimeFormatter;
import com.galvevo.actimate.share.CalendarUtil;
import com.galvevo.actimate.data.watchdog.WatchdogDataSource;

public class ServiceAutoStarter extends BroadcastReceiver {
    /**
     * Turns the night window from settings into absolute times, records it through
     * scheduleNightTime and arms a restart alarm ten seconds from now.
     */
    public static void scheduleDaily(Context context) {
        UserSettings settings = UserSettings.getInstance(context);
        long start = settings.getNightTimeStart();
        long end = settings.getNightTimeEnd();

        long duration = end - start;

        // Start and end are times of day in ms. For a window from 22:00 to 06:00, end minus start
        // is -16 h, and adding a day gives 8 h.
        if (duration < 0) // if not so long, end from next day is selected
            duration += DateUtils.DAY_IN_MILLIS;

        // A window whose start time of day is still ahead began yesterday.
        long startMS = (System.currentTimeMillis() - CalendarUtil.today().getTimeInMillis()) >= start ?
                CalendarUtil.startOfDay(CalendarUtil.today()).getTimeInMillis()
                :
                CalendarUtil.startOfDay(CalendarUtil.previousDay(CalendarUtil.today())).getTimeInMillis();

        // At 02:00 with a 22:00 start, the base is the previous day, so startMS is 22:00 yesterday
        // and endMS is 06:00 today.
        startMS += start;

        long endMS = startMS + duration;

        scheduleNightTime(context, startMS, endMS);

        setAutoRestartAlarm(context, System.currentTimeMillis() + 10000);
    }

    /**
     * Starts an alarm several seconds/minutes later
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public static void setAutoRestartAlarm(final Context context, final long time) {
        long delay = time - System.currentTimeMillis();
        // Only delays over ten seconds are logged, so the ten-second restart from scheduleDaily is
        // not logged.
        int delaySeconds = (int) (delay / 1000L);
        if (delaySeconds > 10) {
            Logger.log(LogLevel.VERBOSE, "ServiceAutoStarter::setAutoRestartAlarm", "Setting alarm to wake up in " + TimeFormatter.formatElapsed(delaySeconds, " and "));
        }

        Intent newIntent = new Intent(context, ServiceAutoStarter.class);
        // Request code 0 and the same explicit intent produce the PendingIntent that cancelAlarms
        // also builds. A new call therefore replaces the earlier restart alarm instead of adding a
        // second one.
        PendingIntent restartIntent = PendingIntent.getBroadcast(context, 0, newIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        boolean longTime = delay > 30 * 1000L; // sleep for more than half minutes

        alarmManager.cancel(restartIntent);
        // From KitKat on, waits over 30 s use an exact alarm. Shorter ones get a window of a
        // quarter of the delay, so a 20 s delay may fire up to 5 s late. Older systems use set.
        if (longTime && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, restartIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                long windowLength = (long) (delay * 0.25);
                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, time, windowLength, restartIntent);
            } else
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, restartIntent);
        }

        // Stored so that checkCompanionExecution can tell this planned wake-up from an early
        // broadcast.
        UserSettings.getInstance(context).setNextServiceWakeup(time);
    }

    public static void scheduleNightTime(Context c, long start, long end) {
        WatchdogDataSource dataSource = new WatchdogDataSource(c);
        dataSource.open();

        // delete all such entries before
        dataSource.deleteNightTimeEvents(start, end);
        // The new row is an event of type 7 spanning start to end. The data source is closed right
        // after, so each call opens its own connection.
        dataSource.insertEvent((short) 7, start, end);
        dataSource.close();
    }

    /**
     * Acts only when night time is enabled. The service is stopped on every call inside the
     * window. The isInNightTime flag makes the event and the end-of-window alarm happen only when
     * the flag is still false.
     */
    public static void checkNightTime(Context context) {
        UserSettings settings = UserSettings.getInstance(context);

        Intent intent = new Intent(context, WDService.class);

        if (settings.isUseNightTime()) {
            long start = settings.getNightTimeStart();
            long end = settings.getNightTimeEnd();

            long duration = end - start;

            if (duration < 0) // if not so long, end from next day is selected
                duration += DateUtils.DAY_IN_MILLIS;

            // A window whose start time of day is still ahead began yesterday.
            long startMS = (System.currentTimeMillis() - CalendarUtil.today().getTimeInMillis()) >= start ?
                    CalendarUtil.startOfDay(CalendarUtil.today()).getTimeInMillis()
                    :
                    CalendarUtil.startOfDay(CalendarUtil.previousDay(CalendarUtil.today())).getTimeInMillis();
            startMS += start;
            long endMS = startMS + duration;

            // Both bounds are exclusive, so a check at exactly startMS or endMS counts as outside
            // and clears the flag.
            if (System.currentTimeMillis() > startMS && System.currentTimeMillis() < endMS) {
                // now is night time
                Logger.log(LogLevel.WARN, "ServiceAutoStarter::checkCompanionExecution", "in NightTime");
                if (isServiceRunning(context)) {
                    context.stopService(intent);
                }
                if (!settings.isInNightTime()) {
                    Logger.log(LogLevel.WARN, "ServiceAutoStarter::checkCompanionExecution", "write NightTimeActivity");
                    // night time begins now
                    scheduleNightTime(context, startMS, endMS);

                    settings.setInNightTime(true);
                    // This alarm brings checkCompanionExecution back when the window closes, and
                    // it also becomes the stored next wake-up.
                    setAutoRestartAlarm(context, endMS);
                }
            } else {
                Logger.log(LogLevel.WARN, "ServiceAutoStarter::checkCompanionExecution", "NightTime is over");
                // over now
                settings.setInNightTime(false);
            }
        }
    }

    public static void checkCompanionExecution(Context context) {
        boolean isRunning = isServiceRunning(context);

        Intent intent = new Intent(context, WDService.class);

        UserSettings settings = UserSettings.getInstance(context);

        // With tracking off, both alarm sources are cancelled, so nothing brings the service back.
        if (!settings.isAppTracking()) {
            // not tracking: no need to start the service or the alarm
            cancelAlarms(context);
            WatchdogBroadcastReceiver.cancelWatchdog(context);
            if (isRunning) {
                context.stopService(intent);
            }
        } else {

            // This must run before the next wake-up is read. Entering night time stores the
            // window's end as the next wake-up, so the delay check below then sleeps again instead
            // of starting the service.
            checkNightTime(context);

            long nextWakeup = settings.getNextServiceWakeup();
            long delay = nextWakeup - System.currentTimeMillis();
            // A broadcast arriving more than a second before the stored wake-up is logged as
            // unplanned. The stored alarm is then re-armed and nothing else happens.
            if (delay > 1000 ) {
                Logger.log(LogLevel.WARN, "ServiceAutoStarter::checkCompanionExecution", "Unplanned Start Signal, delay: " + TimeFormatter.formatElapsed((int) (delay / 1000L), ". Sleeping again."));
                setAutoRestartAlarm(context, nextWakeup);
            } else if (!isRunning) {
                Logger.log(LogLevel.VERBOSE, "ServiceAutoStarter::checkCompanionExecution", "Starting service");
                context.startService(intent);
            } else if (isZombie(context)) {
                Logger.log(LogLevel.ERROR, "ServiceAutoStarter::checkCompanionExecution", "Zombie service. Restarting.");
                context.stopService(intent);
                context.startService(intent);
            } else {
                WakeLockManager.getInstance().preventSleep(true);
            }
        }
    }

    /**
     * Detects whether the service hangs. No update for two minutes
     *
     * @param context
     * @return
     */
    public static boolean isZombie(Context context) {
        UserSettings settings = UserSettings.getInstance(context);
        long lastUpdate = settings.getLastDbUpdate();

        // A lastDbUpdate of 0 makes any running service count as a zombie.
        return ((System.currentTimeMillis() - lastUpdate) > (2 * 60 * 1000));
    }

    public static void cancelAlarms(Context context) {
        Logger.log(LogLevel.INFO, "ServiceAutoStarter::cancelAlarms", "Cancelling alarms");
        Intent newIntent = new Intent(context, ServiceAutoStarter.class);
        PendingIntent restartIntent = PendingIntent.getBroadcast(context, 0, newIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(restartIntent);
    }

    private static boolean isServiceRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Matching is by class name over the running services the system reports, with the largest
        // limit so the list is not cut short.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WDService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checkCompanionExecution(context);
    }
}
