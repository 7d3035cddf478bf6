package com.galvevo.actimate.model;

import android.content.Context;

import com.galvevo.actimate.R;

/**
 * One activity event: its type and the time span it covers, in milliseconds since the epoch.
 * Types: 0 moving, 1 walking, 2 sitting, 3 lying, 4 running, 5 cycling, 6 driving, 7 night time,
 * 8 inactive (phone put down).
 */
public class ActivityEntry {

    /**
     * Maps a result index of the activity core to an activity type.
     */
    public static final int[] ACTIVITY_INDICES = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Slice colour (ARGB) per type: moving kinds green, sitting kinds red, night time indigo,
     * inactive grey.
     */
    public static final int[] COLOR_VALUES = {
            0xFF4CAF50, // moving
            0xFF4CAF50, // walking
            0xFFE53935, // sitting
            0xFFE53935, // lying
            0xFF4CAF50, // running
            0xFF4CAF50, // cycling
            0xFFE53935, // driving
            0xFF3F51B5, // night time
            0xFF9E9E9E  // inactive
    };

    /**
     * Slice icon per type; 0 means the type has no icon.
     */
    public static final int[] ICON_RES_IDS = {
            R.drawable.img_active_blue,
            R.drawable.img_active_blue,
            R.drawable.img_inactive_red,
            R.drawable.img_inactive_red,
            R.drawable.img_active_blue,
            R.drawable.img_active_blue,
            R.drawable.img_inactive_red,
            0,
            0
    };

    private int id;
    private short type;
    private long startTime;
    private long endTime;

    public ActivityEntry(short type) {
        this.type = type;
    }

    /**
     * Copies id, type and both times of the given entry.
     */
    public ActivityEntry(ActivityEntry other) {
        this.id = other.id;
        this.type = other.type;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
    }

    /**
     * Activity names indexed by type.
     */
    public static String[] getActivityNames(Context context) {
        return context.getResources().getStringArray(R.array.activity_names);
    }

    /**
     * Number of activity types; every type lies in [0, getTypeCount()).
     */
    public static int getTypeCount() {
        return COLOR_VALUES.length;
    }

    /**
     * True for the levels on which the move reminder counts down: the sitting kinds and 8.
     */
    public static boolean isSedentaryLevel(int level) {
        return isSittingType(level) || level == 8;
    }

    private static boolean isMovingType(int type) {
        return type == 0 || type == 1 || type == 4 || type == 5;
    }

    private static boolean isSittingType(int type) {
        return type == 2 || type == 3 || type == 6;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Duration in milliseconds.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    /**
     * Duration in whole seconds.
     */
    public long getDurationSeconds() {
        return getDuration() / 1000;
    }

    /**
     * Time since the start, for an entry that is still running.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    public boolean isActive() {
        return isMovingType(type);
    }

    public boolean isSitting() {
        return isSittingType(type);
    }

    /**
     * Activity name of this entry's type.
     */
    public String getLabel(Context context) {
        return getActivityNames(context)[type];
    }
}
