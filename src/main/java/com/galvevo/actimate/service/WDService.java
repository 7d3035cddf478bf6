/*
 * A background service that hosts the tracking helpers while it runs. onCreate wires up the system
 * status receiver, the power saver, the move reminder and the two-minute watchdog. onDestroy
 * undoes this through tearDown, saving the reminder's state first. When the power saver calls
 * onDuration, a restart alarm is set for the given time and the power saver is released.
 */
package com.galvevo.actimate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.detector.PowerSaverHandler;
import com.galvevo.actimate.detector.SystemStatusReceiver;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;
import com.galvevo.actimate.power.listener.DurationListener;
import com.galvevo.actimate.power.listener.PowerStateListener;

public class WDService extends Service implements DurationListener, PowerStateListener {

    private SystemStatusReceiver statusReceiver;
    private long lastTime = 0;
    private MoveReminderDaemon moveReminder;
    private PowerSaverHandler powerSaver;
    /**
     * tearDown sets this after its first run and startMonitoring clears it, so a repeated teardown
     * does nothing until the service is created again.
     */
    private boolean destroyed;

    private void startMonitoring() {
        destroyed = false;
        Logger.log(LogLevel.VERBOSE, "CompanionService::onCreate", "scheduleStart");
        long start = System.currentTimeMillis();

        // without user consent, do not track...
        if (!UserSettings.getInstance(getApplicationContext()).isAppTracking()) {
            // stopSelf only requests the stop, so this call still completes the setup below, and
            // onDestroy cleans it up.
            stopSelf();
        }

        statusReceiver = SystemStatusReceiver.getInstance(getApplicationContext());
        statusReceiver.addListener(this);
        statusReceiver.register(this);

        powerSaver = new PowerSaverHandler(getApplicationContext(), this);
        powerSaver.startWatching(getApplicationContext());

        // reminder handler listens for changes in active state and
        // vibrates if active for too long
        moveReminder = new MoveReminderDaemon(getApplicationContext());
        // watchdog restarts the service every some minutes
        startWatchdog();

        long end = System.currentTimeMillis();
        Logger.log(LogLevel.VERBOSE, "CompanionService::onCreate", "end - duration: " + (end - start) + "ms");
    }

    private void tearDown() {
        if (!destroyed) {
            long start = System.currentTimeMillis();
            Logger.log(LogLevel.VERBOSE, "CompanionService::destroy", "scheduleStart");

            if (statusReceiver != null) {
                statusReceiver.removeListener(this);
                statusReceiver.unregister(this);
            }

            if (moveReminder != null) {
                // saveState must come before release, because release sets the daemon's settings
                // reference to null and saveState writes through it.
                moveReminder.saveState(getApplicationContext());
                moveReminder.release();
            }
            UserSettings settings = UserSettings.getInstance(getApplicationContext());
            // When tracking is off, the restart alarm and the watchdog are cancelled. Otherwise
            // both stay armed and can start the service again.
            if(!settings.isAppTracking()) {
                // if we should NOT track any longer
                ServiceAutoStarter.cancelAlarms(getApplicationContext());
                WatchdogBroadcastReceiver.cancelWatchdog(getApplicationContext());
            }

            if (null != powerSaver) {
                powerSaver.destroy();
            }
            long end = System.currentTimeMillis();
            Logger.log(LogLevel.VERBOSE, "CompanionService::onDestroy", "end - duration: " + (end - start) + "ms");
            destroyed = true;
        }
    }

    // checks every two minutes if the service is running, recreated if not
    private void startWatchdog() {
        WatchdogBroadcastReceiver.scheduleWatchdog(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.startMonitoring();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.tearDown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(LogLevel.VERBOSE, "CompanionService::onStartCommand", "flags:" + flags + ", startid:" + startId);
        // START_STICKY asks the system to recreate the service after it kills the process.
        return Service.START_STICKY;
    }

    @Override
    public void onDuration(long wakeTime) {
        // wakeTime is an absolute wake-up time. The delay in seconds is computed only for the log.
        long delay = (wakeTime - System.currentTimeMillis()) / 1000L;
        Logger.log(LogLevel.INFO, "CompanionService::serviceCanSleep", "Setting Alarm to wake me in " + delay + "s up");
        // This replaces any pending restart alarm and stores wakeTime as the next planned wake-up.
        ServiceAutoStarter.setAutoRestartAlarm(getApplicationContext(), wakeTime);

        if(powerSaver != null) {
            powerSaver.release();
        }
    }

    @Override
    public void onScreenOn() {
    }
    @Override
    public void onScreenOff() {
    }

    @Override
    public void onPowerConnected() {
    }

    @Override
    public void onPowerDisconnected() {
    }
}
