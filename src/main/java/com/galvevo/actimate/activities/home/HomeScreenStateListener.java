/*
 * Refreshes the home screen when the evaluation repository reports changes: onTick refreshes as a
 * later update, which can toggle the header, while onTime refreshes as if on first resume, which
 * can replay the current-activity fade-in.
 */
package com.galvevo.actimate.activities.home;

import java.util.Calendar;

import com.galvevo.actimate.power.listener.TimeChangeListener;

class HomeScreenStateListener implements TimeChangeListener {
    final HomeScreenFragment homeScreen;

    HomeScreenStateListener(HomeScreenFragment homeScreen) {
        this.homeScreen = homeScreen;
    }

    @Override
    public void onTick() { homeScreen.refresh(false); }

    @Override
    public void onTime(Calendar time) {
        homeScreen.refresh(true);
    }

}
