package com.galvevo.actimate.model.reminder;

/**
 * A reminder setting that holds a time of day, in milliseconds after midnight.
 */
public abstract class TimeReminderItem implements ReminderItem {

    private long time;

    protected TimeReminderItem(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
