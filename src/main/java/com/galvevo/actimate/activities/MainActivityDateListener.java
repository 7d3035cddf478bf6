/*
 * Forwards each time reported to it into MainActivity.updateDate, so the day header follows the
 * selected day; tick events are ignored.
 */
package com.galvevo.actimate.activities;

import com.galvevo.actimate.power.listener.TimeChangeListener;

import java.util.Calendar;

class MainActivityDateListener implements TimeChangeListener {

	final MainActivity activity;

	MainActivityDateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTick() {
	}

	@Override
	public void onTime(Calendar time) {
		activity.updateDate(time);
	}

}
