/*
 * Watchdog expiry handler for EventsDetectorHandler: it schedules a sensor revive, arms the 3 s
 * watchdog again and counts the expiry in timeoutCount.
 */
package com.galvevo.actimate.detector;

import com.galvevo.actimate.power.listener.ResetListener;

class ServiceResumeCallback implements ResetListener {

    final EventsDetectorHandler detector;

    ServiceResumeCallback(EventsDetectorHandler detector) {
        this.detector = detector;
    }

    @Override
    public void onReset() {
        detector.scheduleRevive();
        detector.startIdleTimer();
        detector.timeoutCount++;
    }

}
