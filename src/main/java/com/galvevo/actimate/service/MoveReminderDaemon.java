package com.galvevo.actimate.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.galvevo.actimate.R;
import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.detector.EventsDetectorHandler;
import com.galvevo.actimate.detector.SystemStatusReceiver;
import com.galvevo.actimate.detector.WakeLockManager;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;
import com.galvevo.actimate.power.listener.IntValueListener;
import com.galvevo.actimate.power.listener.SleepListener;
import com.galvevo.actimate.power.listener.UpdateListener;
import com.galvevo.actimate.share.DelayedCallback;

/**
 * Starts a countdown when the activity level turns sedentary and fires a move reminder when it
 * elapses. Other levels clear it. moveReminderTime is an absolute time in ms, and 0 means
 * nothing is pending.
 */
public class MoveReminderDaemon implements IntValueListener, UpdateListener, SleepListener {

    private DelayedCallback countdown = null;
    private long moveReminderTime;

    private int activityLevel;

    private UserSettings prefs;
    private Context context;
    private EventsDetectorHandler eventsDetector;
    private int ledColor;

    private SystemStatusReceiver statusReceiver;

    private Vibrator vibrator;

    public MoveReminderDaemon(Context context) {
        this.context = context;

        prefs = UserSettings.getInstance(context);
        prefs.addListener(this);

        eventsDetector = EventsDetectorHandler.getInstance(context);
        statusReceiver = SystemStatusReceiver.getInstance(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        ledColor = context.getResources().getColor(R.color.notification_led);

        // replay last state
        activityLevel = 8;
        ActivityEntry current = EventsDetectorHandler.getInstance(context).getCurrentEvent();
        if (null != current) {
            activityLevel = current.getType();
        }

        // register listener to active state
        registerListener();

        // A restored non-zero time is not scheduled here. Only onSleepPrevented schedules it,
        // because applyActivityLevel acts only when the time is 0.
        moveReminderTime = prefs.getMovementReminderTime();

        WakeLockManager.getInstance().addListener(this);

    }


    /**
     * A time of 0 only cancels. A time already past fires at once instead of scheduling.
     */
    private void scheduleReminder(long time) {
        cancelTimer();
        if (time != 0) {
            long duration = time - System.currentTimeMillis();

            if (duration < 0) {
                fireReminder();
            } else {
                countdown = new DelayedCallback();
                countdown.scheduleCallback((int) duration, new ReminderCallback(this));
            }
        }
    }

    private void showNotification(String title, String text, int id) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon_notification).setContentTitle(title).setContentText(text).setAutoCancel(true);
        mBuilder.setLights(ledColor, 300, 1300);
        Intent i = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for MainActivity with request
        // code 0.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(pi);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        // The fixed id 1 makes a new reminder replace the previous notification.
        mNotificationManager.notify(id, notification);
    }

    // puts the reminder to a new time
    private void applyActivityLevel(int activityLevel) {

        if (ActivityEntry.isSedentaryLevel(activityLevel) && activityLevel != 8) {
            // Only when nothing is pending, so staying sedentary never pushes an existing reminder
            // back.
            if (moveReminderTime == 0) {
                // not previously set and newly sedentary
                setMoveReminder((int) prefs.getReminderIntervalMillis());
            }
        } else {
            // moving, or the phone put down
            moveReminderTime = 0;
            cancelTimer();
        }
        this.activityLevel = activityLevel;
    }

    private void setMoveReminder(int delayMillis) {
        moveReminderTime = System.currentTimeMillis() + delayMillis;
        scheduleReminder(moveReminderTime);

        Logger.log(LogLevel.DEBUG, "SetMoveReminder", moveReminderTime + "");
    }

    private void cancelTimer() {
        if (null != countdown) {
            countdown.cancel();
        }
    }

    // trigger the reminder
    // - vibrates
    // - sends notification then
    void fireReminder() {
        // All three settings must be on to alert. The pending time is cleared either way, so the
        // next sedentary level starts a new countdown.
        if (prefs.isActivityReminder() && prefs.isInActivityReminderWindow() && prefs.isGoalsNotification()) {
            playAlert();
            showNotification(context.getResources().getString(R.string.notification_move_reminder_title),
                    context.getResources().getString(R.string.notification_move_reminder_content), 1);
        }
        // no reminder pending any more
        moveReminderTime = 0;
    }

    private void playAlert() {
        // Sound and vibration play only while the screen is off. A ringtone failure is logged and
        // does not stop the notification.
        if (!statusReceiver.isScreenOn()) {
            // vibrate if needed
            if (prefs.isGoalsVibration()) {
                vibrator.vibrate(1000);
            }
            if (prefs.isGoalsSound()) {
                try {
                    Uri alert = Uri.parse(prefs.getGoalsSoundTone());
                    Ringtone r = RingtoneManager.getRingtone(context, alert);
                    r.play();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    // when prefs changed
    @Override
    public void onUpdate() {
        // Re-applies the current level so changed settings take effect.
        applyActivityLevel(activityLevel);
    }

    // activity state changed
    @Override
    public void onValue(int level) {
        applyActivityLevel(level);
    }


    // stubs from interface
    @Override
    public void onRange(int min, int max) {
    }

    // called from service, when service is about to be shut down, to restore state after restart
    public void saveState(Context context) {
        prefs.setMovementReminderTime(moveReminderTime);
    }

    @Override
    public void onToggle(boolean on) {
    }

    public void release() {
        // Every reference is set to null after this, so release() must be the last call.
        // saveState() has to come before it.
        cancelTimer();
        prefs.removeListener(this);
        eventsDetector.removeListener(this);

        WakeLockManager.getInstance().removeListener(this);
        eventsDetector = null;
        prefs = null;
        context = null;
        statusReceiver = null;
        vibrator = null;
    }

    @Override
    public void onSleepPrevented() {
        // if wake up while reminder was scheduled
        scheduleReminder(this.moveReminderTime);
        Logger.log(LogLevel.DEBUG, "MoveReminderDaemon::OnWake", moveReminderTime + "");
    }

    public void registerListener() {
        eventsDetector.addListener(this);
    }
}
