package com.galvevo.actimate.model.reminder;

/**
 * The reminder interval, held as an index into the six intervals of UserSettings.
 */
public class DurationSetting implements ReminderItem {

    private static final int[] durationMinutes = {10, 15, 20, 30, 45, 60};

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
        return durationMinutes[selectedIndex] * 60L * 1000L;
    }

    /**
     * The spinner entries, e.g. "10 min".
     */
    public String[] getDurations() {
        String[] durations = new String[durationMinutes.length];
        for (int i = 0; i < durationMinutes.length; i++) {
            durations[i] = durationMinutes[i] + " min";
        }
        return durations;
    }
}
