/*
 * Drives the live header clock: each one-second callback adds 1000 ms to the current state's
 * elapsed time, redraws the header and schedules itself again.
 */
package com.galvevo.actimate.activities.home;

import com.galvevo.actimate.power.listener.ResetListener;

class TimerTickListener implements ResetListener {
    final HomeScreenFragment homeScreen;

    TimerTickListener(HomeScreenFragment homeScreen) {
        this.homeScreen = homeScreen;
    }

    /**
     * When tracking is false, nothing is rescheduled, so the chain stops until refresh() or
     * onResume() schedules the timer again.
     */
    @Override
    public void onReset() {
        // update time if tracking is started
        if (homeScreen.tracking) {
            // update current state time
            homeScreen.currentStateTime = homeScreen.currentStateTime + 1000;

            homeScreen.updateHeader();

            // restart timer
            homeScreen.timer.scheduleCallback(1000, homeScreen.timerListener);
        }
    }
}
