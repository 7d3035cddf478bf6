package com.galvevo.actimate.model.reminder;

/**
 * An entry of the reminder settings list.
 */
public interface ReminderItem {
}
