package com.galvevo.actimate.share;

/**
 * Calls a reset listener.
 *
 */
class CallbackRunner implements Runnable {
    final DelayedCallback owner;

    CallbackRunner(DelayedCallback o) {
        this.owner = o;
    }

    @Override
    public void run() {
        // Reads callback when it runs, so the latest scheduled callback is called. It is no longer
        // pending then, unless it schedules itself again.
        owner.pending = false;
        owner.callback.onReset();
    }
}
