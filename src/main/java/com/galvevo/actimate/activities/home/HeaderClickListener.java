/*
 * Switches the home header between its two modes on click, but only while today's data is being
 * tracked and no fade animation is running, so clicks during a fade are dropped.
 */
package com.galvevo.actimate.activities.home;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
    final HomeScreenFragment homeScreen;

    HeaderClickListener(HomeScreenFragment homeScreen) {
        this.homeScreen = homeScreen;
    }

    @Override
    public void onClick(View v) {
        if (homeScreen.tracking && !homeScreen.animating) {
            homeScreen.toggleDisplayMode();
        }
    }
}
