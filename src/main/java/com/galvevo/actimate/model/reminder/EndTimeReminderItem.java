package com.galvevo.actimate.model.reminder;

/**
 * End of the reminder window, in milliseconds after midnight.
 */
public class EndTimeReminderItem extends TimeReminderItem {

    public EndTimeReminderItem(long time) {
        super(time);
    }
}
