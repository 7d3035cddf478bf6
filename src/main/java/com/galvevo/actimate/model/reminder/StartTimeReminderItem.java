package com.galvevo.actimate.model.reminder;

/**
 * Start of the reminder window, in milliseconds after midnight.
 */
public class StartTimeReminderItem extends TimeReminderItem {

    public StartTimeReminderItem(long time) {
        super(time);
    }
}
