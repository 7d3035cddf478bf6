/*
 * Listens to EventsDetectorHandler, the system status receiver and the wake lock manager, and
 * decides when activity detection may pause. Activity results of type 2 or 8 arm a 9 s check, and
 * transitions starting from them arm a 15 s one. When the timer expires, SleepCheckCallback runs
 * checkIfServiceCanSleep, which either arms the check again or passes an absolute wake-up time in
 * ms to the DurationListener. When the wake lock manager reports onSleepPrevented, start arms the
 * check again and restarts monitoring.
 */
package com.galvevo.actimate.detector;

import android.content.Context;

import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.power.listener.DurationListener;
import com.galvevo.actimate.power.listener.IntValueListener;
import com.galvevo.actimate.power.listener.PowerStateListener;
import com.galvevo.actimate.power.listener.ResetListener;
import com.galvevo.actimate.power.listener.SleepListener;
import com.galvevo.actimate.share.DelayedCallback;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

/**
 * Decides when activity detection may sleep and hands the next wake-up time to the sleep scheduler.
 */
public class PowerSaverHandler implements IntValueListener, PowerStateListener, SleepListener {

	private EventsDetectorHandler eventsDetector; 
	private Context context;
    /**
     * Single timer for all sleep checks; startTimer cancels any pending callback before
     * scheduling, so at most one check is pending.
     */
    private  DelayedCallback idleTimer = new DelayedCallback();
    private final ResetListener timeoutCallback = new SleepCheckCallback (this);
    private SystemStatusReceiver statusReceiver;
	private  WakeLockManager wakeLockManager;
	private  UserSettings settings;
    private DurationListener sleepScheduler;
	
	/**
	 * Registers itself with the detector, the status receiver and the wake lock manager, then arms
	 * the first check based on the current entry's type.
	 */
	public PowerSaverHandler(Context context, DurationListener sleepScheduler) {
		this.context = context;
		eventsDetector = EventsDetectorHandler.getInstance(context);
		eventsDetector.addListener(this);
        statusReceiver = SystemStatusReceiver.getInstance(context);
        statusReceiver.addListener(this);
		wakeLockManager = WakeLockManager.getInstance();
		wakeLockManager.addListener(this);
        settings = UserSettings.getInstance(context);
        this.sleepScheduler = sleepScheduler;
		scheduleSleepCheck();
	}

    private void startTimer(int timeout, ResetListener listener) {
        cancelTimer();
        idleTimer.scheduleCallback(timeout, listener);
    }
	
	private void scheduleForActivity(int activity) {
		if(activity == 8){
			startTimer(9000, timeoutCallback);
		}
        else if (activity == 2) {
            startTimer(9000, timeoutCallback);

        }
        else {
            cancelTimer();
        }
	}

    private void cancelTimer() {
        if (idleTimer.isPending()) {
            idleTimer.cancel();
        }
    }

    /**
     * Sleep is allowed only for type 2, or for type 8 while the core reports inactivity, and never
     * during a transition. Any other type drops the check; the other failing cases arm it again.
     */
    final void checkIfServiceCanSleep() {
    	short currentActivity = eventsDetector.getCurrentEvent().getType();
        boolean inactiveState = eventsDetector.isInactive();

        if ( !(currentActivity == 2 || currentActivity == 8) ) {
        	// currentActivity is a transitional stage or in an unimportant state.
            return;
        }
        if (currentActivity == 8 && !inactiveState) {
        	// Check again later.
            scheduleSleepCheck();
            return;
        }
        if(eventsDetector.isTransitioning()) {
        	// It makes no sense to turn the accelerometer off if the user is moving between states
        	scheduleSleepCheck();
        	return;
        }

		long now = System.currentTimeMillis();
		long wakeTime;
		// Wake times are absolute: 22 s ahead for type 2 and 40 s ahead for type 8, so the logged
		// delta is about 22000 or 40000 ms.
		if (currentActivity == 2) {
			wakeTime = now + 22 * 1000;
		} else {
			wakeTime = now + 40 * 1000;
		}
		long delta = wakeTime - System.currentTimeMillis();
		Logger.log(LogLevel.VERBOSE, "PowerSaverHandler::checkIfServiceCanSleep", "Acc wakes up in " + (delta) + "ms.");
		// A wake-up within 1 s is not worth sleeping for, so the check is armed again instead.
		if(wakeTime <= System.currentTimeMillis() + 1000) {
			// The wake-up is too close. Check again later.
			delta = wakeTime - System.currentTimeMillis();
        	Logger.log(LogLevel.INFO, "PowerSaverHandler::checkIfServiceCanSleep", "An event will be executed soon (in " + delta +" ms). Aborting service closing");

			scheduleSleepCheck();
			return;
		}
		// Allow service to sleep until the wake-up time.
		// Cancel any pending callbacks
		cancelTimer();
		// onDuration receives an absolute time rather than a duration, for example now + 40000 for
		// type 8.
		sleepScheduler.onDuration(wakeTime);
	}

    /**
     * Schedules the next sleep check depending on the type of the current event.
     */
    private void scheduleSleepCheck() {
        scheduleForActivity(eventsDetector.getCurrentEvent().getType());
    }

    /**
     * Stops monitoring and allows the device to go to sleep.
     */
    public void release() {
        cancelTimer();
        if(eventsDetector != null){
            eventsDetector.stopMonitoring();
        }
        // Unlike destroy, this keeps all listener registrations, so monitoring can be started
        // again later.
        wakeLockManager.allowSleep();
    }




    @Override
    public void onValue(int activityType) {
        // Each new activity type arms or cancels the check through scheduleForActivity.
        scheduleForActivity(activityType);
    }

    @Override
    public void onRange(int activityTypeFrom, int activityTypeTo) {
        // A starting transition cancels any pending check; a transition from type 2 or 8 then gets
        // a longer 15 s check, and any other origin gets none.
        cancelTimer();
        if (activityTypeFrom == 2) {
            startTimer(15000, timeoutCallback);
        } else if (activityTypeFrom == 8){
            startTimer(15000, timeoutCallback);
        }
    }

		
	
	/**
	 * Holds the wake lock before starting detection, and turns off the detector's HTTP logging.
	 */
	public void startWatching(Context context) {
		wakeLockManager.init(context);
        // Do not allow the processor to go to sleep.
		wakeLockManager.preventSleep(false);	

        EventsDetectorHandler watchdog = EventsDetectorHandler.getInstance(context);
        watchdog.setLogEnabled(false);
		watchdog.start(context);
	}


	// Implementation of IntValueListener
	@Override
	public void onToggle(boolean toggledState) {
		// Leaving inactivity cancels the pending check before it is armed again from the current
		// type; becoming inactive only arms it again.
		if (toggledState == false) {
			cancelTimer();
		}
		scheduleSleepCheck();
	}

    /**
     * Finish up the work of this class.
     */
    public void destroy() {
        cancelTimer();
        if (eventsDetector != null) {
            // Stopping the detector saves its entry and destroys the core before the singleton is
            // released, so the next getInstance starts again from the database.
            eventsDetector.stop();
            eventsDetector.removeListener(this);
            EventsDetectorHandler.release();
        }
        if(statusReceiver != null) {
            statusReceiver.removeListener(this);
        }
        if (wakeLockManager != null) {
            wakeLockManager.removeListener(this);
			wakeLockManager.allowSleep();
        }

    }


    /**
     * Arms a 9 s check whatever the current type is, then re-registers the sensor and the
     * watchdog.
     */
    public void start(Context context) {
        startTimer(9000, timeoutCallback);
        if(eventsDetector != null){
		    eventsDetector.startMonitoring();
        }
    }


    @Override
    public void onPowerConnected() {

    }


    @Override
    public void onPowerDisconnected() {
    }


    @Override
    public void onSleepPrevented() {
        // A prevented sleep resumes monitoring with a fresh 9 s check.
        start(context);
    }


    @Override
    public void onScreenOff() {
    }


    @Override
    public void onScreenOn() {

    }

}
