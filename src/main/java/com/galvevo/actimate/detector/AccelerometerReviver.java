/*
 * Runnable that restarts accelerometer delivery. It unregisters the detector's sensor listener,
 * waits 100 ms, releases and reacquires the wake lock through the WakeLockManager singleton, and
 * then registers the listener again. EventsDetectorHandler posts it with a 300 ms delay from
 * scheduleRevive.
 */
package com.galvevo.actimate.detector;

import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

/**
 * Restarts the accelerometer listener when it stopped
 * delivering data.
 */
 class AccelerometerReviver implements Runnable {

    final EventsDetectorHandler detector;

    AccelerometerReviver(EventsDetectorHandler detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
           Logger.log(LogLevel.WARN, "EventsDetectorHandler::mReviveRunnable", "Accelerometer dead. Reviving");
           detector.stopSensor();
           try {
               Thread.sleep(100);
           } catch (InterruptedException e) {
               Logger.logException(e);
           }
           WakeLockManager wakeLockManager = WakeLockManager.getInstance();
           wakeLockManager.allowSleep();
           wakeLockManager.preventSleep(false);
           detector.startSensor();
       }
}
