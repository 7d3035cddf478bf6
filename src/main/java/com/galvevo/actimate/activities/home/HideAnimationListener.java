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

    @Override
    public void onAnimationStart(Animation animation) { }

    /**
     * Chains the reveal: the header leaves the layout once its 350 ms fade has played, and the
     * second header starts fading in only then.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // hide from view
        hideTarget.setVisibility(View.GONE);
        // reveal target
        homeScreen.fadeIn(showTarget);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
