/*
 * Click handler for a help row that animates the row's body open or closed and turns its arrow
 * icon along with it. It measures the body against the list's size and builds a
 * LayoutSizeAnimation between zero height and the measured height. It also builds a matching
 * 90-degree rotation styled by the adapter. A collapse ends with WikiCollapseListener hiding the
 * body, and an expand uses WikiExpandListener.
 */
package com.galvevo.actimate.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvevo.actimate.R;
import com.galvevo.actimate.animation.LayoutSizeAnimation;

class WikiItemClickListener implements View.OnClickListener {
WikiItemClickListener(WikiAdapter adapter, ViewGroup group) {
	this.adapter = adapter;
	this.group = group;
}

final WikiAdapter adapter;
final ViewGroup group;
@Override
public void onClick(View view) {
	LinearLayout contentView = (LinearLayout) view.findViewById(R.id.ll_content);
	ImageView arrowView = (ImageView) view.findViewById(R.id.wiki_inflater);

	// Width is fixed to the list width and height is capped at the list height, so a hidden body
	// still reports the full height to animate toward.
	int widthSpec = View.MeasureSpec.makeMeasureSpec(group.getWidth(), View.MeasureSpec.EXACTLY);
	int heightSpec = View.MeasureSpec.makeMeasureSpec(group.getHeight(), View.MeasureSpec.AT_MOST);
	contentView.measure(widthSpec, heightSpec);

	int measuredWidth = contentView.getMeasuredWidth();
	int measuredHeight = contentView.getMeasuredHeight();

	LayoutSizeAnimation sizeAnimation = null;
	RotateAnimation rotation = null;
	if (contentView.getVisibility() == View.VISIBLE) {
		// collapse
		sizeAnimation = new LayoutSizeAnimation(contentView, measuredWidth, measuredHeight, measuredWidth, 0);
		sizeAnimation.setAnimationListener(new WikiCollapseListener(this, contentView));
		
		// The pivot is the icon's centre. A collapse turns from 90 back to 0 degrees and an expand
		// turns from 0 to 90; fillAfter holds the end angle.
		rotation = new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		adapter.applyRotationStyle(rotation);
	} else {//expand
		//we intialize the rotate animation to 0 degrees
		rotation = new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		adapter.applyRotationStyle(rotation);
		sizeAnimation = new LayoutSizeAnimation(contentView, measuredWidth, 0.0f, measuredWidth, measuredHeight);
		sizeAnimation.setAnimationListener(new WikiExpandListener(this, contentView));
	}
	// Both directions take 350 ms, and fillAfter holds the final size once the animation ends.
	sizeAnimation.setDuration(350);
	sizeAnimation.setFillAfter(true);
	arrowView.clearAnimation();
	arrowView.startAnimation(rotation);
	contentView.clearAnimation();
	contentView.setAnimation(sizeAnimation);
}
}
