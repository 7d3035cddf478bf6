package com.galvevo.actimate.activities.home;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class HideAnimationListener implements Animation.AnimationListener {
    final HomeScreenFragment homeScreen;
    final LinearLayout hideTarget, showTarget;

    HideAnimationListener(HomeScreenFragment homeScreen, LinearLayout hideTarget, LinearLayout showTarget) {
        this.homeScreen = homeScreen;
        this.hideTarget = hideTarget;
        this.showTarget = showTarget;
    }

    /**
     * Applied as the fade-out begins, so the header leaves the layout before the 350 ms fade
     * plays.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // hide from view
        hideTarget.setVisibility(View.GONE);
    }

    /**
     * Chains the reveal: the second header starts fading in only after the first fade has
     * finished.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // reveal target
        HomeScreenFragment.startFadeIn(homeScreen, showTarget);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
