package com.galvevo.actimate.model.reminder;

import com.galvevo.actimate.UserSettings;

/**
 * The reminder interval, held as an index into the six intervals of UserSettings.
 */
public class DurationSetting implements ReminderItem {

    private int selectedIndex;

    public DurationSetting(int index) {
        this.selectedIndex = index;
    }

    /**
     * The index that UserSettings.setReminderInterval stores.
     */
    public int getInterval() {
        return selectedIndex;
    }

    /**
     * The spinner position, the same index as getInterval().
     */
    public int getSelection() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * The selected interval in milliseconds.
     */
    public long getDuration() {
        return UserSettings.reminderIntervals[selectedIndex];
    }

    /**
     * The spinner entries, e.g. "10 min".
     */
    public String[] getDurations() {
        String[] durations = new String[UserSettings.reminderIntervals.length];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = UserSettings.reminderIntervals[i] / 60000 + " min";
        }
        return durations;
    }
}
