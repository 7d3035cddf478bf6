package com.galvevo.actimate.power.listener;

/**
 * Fired by WakeLockManager.preventSleep(true), even if the lock was already held.
 */
public interface SleepListener {
	/**
	 * on sleep prevented
	 */
	void onSleepPrevented();
}
