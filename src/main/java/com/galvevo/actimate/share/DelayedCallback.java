package com.galvevo.actimate.share;

import android.os.Handler;

import com.galvevo.actimate.power.listener.ResetListener;

/**
 * One-time callback.
 *
 */
public class DelayedCallback {
    /**
     * True once a callback has been scheduled, until it runs or is cancelled.
     */
    boolean pending = false;

    /**
     * Runs a callback object.
     */
    private final Handler handler = new Handler();
    /**
     * Keeping one Runnable instance lets removeCallbacks in cancel match the posted task.
     */
    private final Runnable task = new CallbackRunner(this);

    /**
     * Callback to run.
     */
    ResetListener callback;
    
    public void cancel() {
        pending = false;
        handler.removeCallbacks(task);
    }

    /**
     * Runs the given callback once.
     *
     * @param delay
     *            Time to wait.
     * @param cb
     *            Callback to run.
     */
    public void scheduleCallback(int delay, ResetListener cb) {
        // A null callback is ignored. The Handler is bound to the looper of the thread that built
        // this object.
        if(cb!=null){
        	pending = true;
        	callback = cb;
        	handler.postDelayed(task, delay);
        }
    }

    /**
     * @return True when a callback has been scheduled and has not run yet.
     */
    public boolean isPending() {
        return pending;
    }
}
