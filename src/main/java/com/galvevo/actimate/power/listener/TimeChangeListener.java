/*
 * Two callbacks: onTime receives a Calendar value, and onTick takes no arguments.
 */
package com.galvevo.actimate.power.listener;

import java.util.Calendar;

public interface TimeChangeListener {
	/**
	 * on time
	 */
	void onTime( Calendar time );

	public void onTick();
}
