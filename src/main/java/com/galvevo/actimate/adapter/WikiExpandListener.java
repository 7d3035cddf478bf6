package com.galvevo.actimate.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class WikiExpandListener implements Animation.AnimationListener {
WikiExpandListener(WikiItemClickListener clickListener, LinearLayout content) {
	this.clickListener = clickListener;
	this.content = content;
}
final WikiItemClickListener clickListener;
final LinearLayout content;
@Override
public void onAnimationEnd(Animation animation) {
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
	// Shown as the expand starts, so the content is drawn while its height grows.
	content.setVisibility(View.VISIBLE);
}
}
