package com.galvevo.actimate.activities;

import android.support.v4.view.ViewPager;

class TutorialPageListener implements ViewPager.OnPageChangeListener {
    final TutorialActivity tutorialActivity;

    TutorialPageListener(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageScrollStateChanged(int state) {}
    /**
     * Only this single-int callback acts: it hands the page index to updateIndicators. The other two
     * callbacks do nothing.
     */
    @Override
    public void onPageSelected(int pos) {
        tutorialActivity.updateIndicators(pos);
    }

}
