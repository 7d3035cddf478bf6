/*
 * Listens to collapse animations and sets the content GONE once the shrink finishes, so the row
 * takes no space and the next tap reads it as collapsed.
 */
package com.galvevo.actimate.adapter;

import android.view.animation.Animation;
import android.widget.LinearLayout;

class HideOnAnimationEnd implements Animation.AnimationListener {

    final EvaluationAdapter adapter;
    final LinearLayout content;

    HideOnAnimationEnd(EvaluationAdapter adapter, final LinearLayout content) {
        this.adapter = adapter;
        this.content = content;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        content.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
