/*
 * Saves the reminder switch state to appPrefs, mirrors it in the static
 * ReminderActivity.reminderEnabled flag, and then refreshes the list adapter so the rows redraw
 * for the new state.
 */
package com.galvevo.actimate.activities;

import android.widget.CompoundButton;

import com.galvevo.actimate.adapter.ReminderAdapter;

class ReminderCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ReminderActivity reminderActivity;

    ReminderCheckListener(ReminderActivity reminderActivity) {
        this.reminderActivity = reminderActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        reminderActivity.appPrefs.setActivityReminder(isChecked);
        ReminderActivity.reminderEnabled = isChecked;

        ReminderAdapter reminderAdapter = (ReminderAdapter) reminderActivity.reminderList.getAdapter();
        reminderAdapter.refresh();
    }
}
