/*
 * Animation listener that sets a content layout to GONE once its animation ends, so a collapsed
 * row stops taking layout space; start and repeat events are ignored.
 */
package com.galvevo.actimate.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class HideOnAnimationEndListener implements Animation.AnimationListener {
HideOnAnimationEndListener(ReminderAdapter adapter, LinearLayout content) {
	this.adapter = adapter;
	this.content = content;
}
final ReminderAdapter adapter;
final LinearLayout content;
@Override
public void onAnimationEnd(Animation animation) {
	// Runs after the last frame, so the content stays visible while the animation plays.
	content.setVisibility(View.GONE);
}
@Override
public void onAnimationRepeat(Animation animation) {
}
@Override
public void onAnimationStart(Animation animation) {
}
}
