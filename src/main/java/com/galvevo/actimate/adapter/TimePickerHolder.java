/*
 * View holder for a row with a title, content text and a time picker.
 */
package com.galvevo.actimate.adapter;

import android.widget.TimePicker;

class TimePickerHolder extends TextViewHolder {
public TimePicker timePicker;
}
