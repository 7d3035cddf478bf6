/*
 * Time picker callback that turns the picked hour and minute into milliseconds since midnight,
 * shows the formatted time in the holder and stores it on the reminder item.
 */
package com.galvevo.actimate.adapter;

import android.widget.TimePicker;

import com.galvevo.actimate.model.reminder.TimeReminderItem;
import com.galvevo.actimate.popup.TimeFormatter;

class TimeChangeListener implements TimePicker.OnTimeChangedListener {
TimeChangeListener(ReminderAdapter adapter, TimePickerHolder holder, TimeReminderItem timeSetter) {
	this.adapter = adapter;
	this.holder = holder;
	this.timeSetter = timeSetter;
}
final ReminderAdapter adapter;
final TimePickerHolder holder;
final TimeReminderItem timeSetter;
@Override
public void onTimeChanged(TimePicker view, int hour, int minute) {
	// The long literals keep the arithmetic in long; for 7:30 the result is 7 × 3600000 + 30 ×
	// 60000 = 27000000.
	long newTime = hour * 3600L * 1000L + minute * 60L * 1000L;
	holder.content.setText(TimeFormatter.formatTimeMillis(newTime, adapter.context));
	timeSetter.setTime(newTime);
}
}
