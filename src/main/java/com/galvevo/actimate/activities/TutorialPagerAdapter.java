/*
 * Feeds the tutorial pager with slides, creating a new TutorialSlideFragment for each position and
 * passing the position under the "slide" argument key, which the fragment uses to pick its layout.
 */
package com.galvevo.actimate.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvevo.actimate.activities.home.TutorialSlideFragment;

class TutorialPagerAdapter extends FragmentPagerAdapter {
    final TutorialActivity tutorialActivity;

    public TutorialPagerAdapter(TutorialActivity tutorialActivity, FragmentManager fm) {
        super(fm);
        this.tutorialActivity = tutorialActivity;
    }
    @Override
    public Fragment getItem(int position) {
        TutorialSlideFragment slide = new TutorialSlideFragment();
        Bundle args = new Bundle();
        args.putInt("slide", position);
        slide.setArguments(args);

        return slide;
    }

    @Override
    public int getCount() {
        // Must not exceed the five layouts in TutorialSlideFragment.slideLayouts, or a page index
        // would fall outside that array.
        return 5;
    }
}
