package com.galvevo.actimate.power.listener;

/**
 * DurationListener.
 * <p/>
 * Implemented in class if interested in getting duration updates
 */
public interface DurationListener {
	/**
	 * when duration detected
	 *
	 * @param millis  long value of duration
	 */
	void onDuration( long millis );
}
