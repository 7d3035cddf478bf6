package com.galvevo.actimate.activities;

import android.support.v4.view.cf;

class TutorialPageListener implements cf {
    final TutorialActivity tutorialActivity;

    TutorialPageListener(TutorialActivity tutorialActivity) {
        this.tutorialActivity = tutorialActivity;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void b(int state) {}
    /**
     * Only this single-int callback acts: it hands the page index to showPage. The other two
     * callbacks do nothing.
     */
    @Override
    public void a(int pos) {              //step 3  registriere einen Listener für das Ereignis OnPageChangeListener:
        tutorialActivity.showPage(pos);
    }

}
