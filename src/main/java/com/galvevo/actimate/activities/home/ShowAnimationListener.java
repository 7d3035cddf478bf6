/*
 * Finishes a header fade-in: once the 350 ms animation ends, the layout is made visible and the
 * fragment's animating flag is cleared.
 */
package com.galvevo.actimate.activities.home;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class ShowAnimationListener implements Animation.AnimationListener {
    final HomeScreenFragment homeScreen;
    final LinearLayout ll;

    ShowAnimationListener(HomeScreenFragment homeScreen, LinearLayout ll) {
        this.homeScreen = homeScreen;
        this.ll = ll;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        ll.setVisibility(View.VISIBLE);
        // Clearing the flag lets header clicks and refresh() start the next mode switch again.
        homeScreen.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
