/*
 * Spinner selection handler that stores the chosen index in a DurationSetting and shows the
 * resulting duration, converted from milliseconds to whole minutes, in the holder's content text.
 */
package com.galvevo.actimate.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.galvevo.actimate.model.reminder.DurationSetting;

class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
SpinnerItemListener(ReminderAdapter adapter, DurationSetting durationSetter, SpinnerHolder holder, String suffix) {
	this.adapter = adapter;
	this.durationSetter = durationSetter;
	this.holder = holder;
	this.suffix = suffix;
} 
final ReminderAdapter adapter;
final DurationSetting durationSetter;
final SpinnerHolder holder;
final String suffix;
@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	durationSetter.setSelectedIndex(position);
	// Integer division truncates: 90000 ms gives 90000 / 60 / 1000 = 1, shown as "1" plus a space
	// and the suffix.
	holder.content.setText(durationSetter.getDuration() / 60 / 1000 + " " + suffix);
}
@Override
public void onNothingSelected(AdapterView<?> parent) {
}
}
