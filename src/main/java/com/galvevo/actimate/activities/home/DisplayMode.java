package com.galvevo.actimate.activities.home;

/**
 * Enum for current header display mode
 */
enum DisplayMode {
    /**
     * HomeScreenFragment keeps the active mode in a static field shared by all its instances.
     */
    CURRENT_ACTIVITY,       // display mode for current activity
    SUM_SITTING_TIME        // display mode for sitting time
}
