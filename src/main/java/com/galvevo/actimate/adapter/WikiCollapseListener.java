/*
 * Animation listener that hides a help entry's content layout once its collapse animation ends, so
 * the collapsed body no longer takes space in the row; start and repeat events are ignored.
 */
package com.galvevo.actimate.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class WikiCollapseListener implements Animation.AnimationListener {
WikiCollapseListener(WikiItemClickListener clickListener, LinearLayout content) {
	this.clickListener = clickListener;
	this.content = content;
}
final WikiItemClickListener clickListener;
final LinearLayout content;
@Override
public void onAnimationEnd(Animation animation) {
	content.setVisibility(View.GONE);
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
}
}
