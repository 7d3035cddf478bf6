/*
 * MoveReminderDaemon passes this to DelayedCallback as the countdown's listener. Its onReset hands
 * control to the daemon's package-private fireReminder.
 */
package com.galvevo.actimate.service;

import com.galvevo.actimate.power.listener.ResetListener;

class ReminderCallback implements ResetListener {
    final MoveReminderDaemon daemon;

    ReminderCallback(MoveReminderDaemon daemon) {
        this.daemon = daemon;
    }

    @Override
    public void onReset() {
        daemon.fireReminder();
    }
}
