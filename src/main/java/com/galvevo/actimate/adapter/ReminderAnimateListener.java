/*
 * Click handler for a reminder row that animates its content panel open or closed. It measures the
 * panel against the list's width and height, asks the shared ReminderAdapter for a collapse or an
 * expand LayoutSizeAnimation sized to that measurement, and starts it. When the panel was not
 * visible, it also attaches collapse animations to the content of every other child row.
 */
package com.galvevo.actimate.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvevo.actimate.R;
import com.galvevo.actimate.animation.LayoutSizeAnimation;

class ReminderAnimateListener implements View.OnClickListener {
ReminderAnimateListener(ReminderAdapter adapter, ViewGroup group, LinearLayout content, int position) {
	this.adapter = adapter;
	this.group = group;
	this.content = content;
	this.position = position;
}
final ReminderAdapter adapter;
final int position;
final ViewGroup group;
final LinearLayout content;
@Override
public void onClick(View view) {
	// Width is fixed to the list width and height is capped at the list height, so even a GONE
	// panel gets its natural size. For example, a list 480 pixels wide measures the content at
	// exactly 480.
	int widthSpec = View.MeasureSpec.makeMeasureSpec(group.getWidth(), View.MeasureSpec.EXACTLY);
	int heightSpec = View.MeasureSpec.makeMeasureSpec(group.getHeight(), View.MeasureSpec.AT_MOST);
	content.measure(widthSpec, heightSpec);
	
	int oldHeight = content.getMeasuredHeight();
	int oldWidth = content.getMeasuredWidth();
	LayoutSizeAnimation animation = null;
	// Visibility is read before any animation starts, so it reflects the state at the moment of
	// the click.
	if (content.getVisibility() == View.VISIBLE) {
		// collapse
		animation = adapter.createCollapseAnimation(content, oldWidth, oldHeight);
	} else {
		// expand
		animation = adapter.createExpandAnimation(content, oldWidth, oldHeight);
	}
	content.clearAnimation();
	content.startAnimation(animation);
	
	// collapse other instances
	if (content.getVisibility() != View.VISIBLE) {
		// Child index i is compared with position, so position must be this row's index among the
		// group's current children.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (i == position) {
				continue; 
			}
			// Every other child must contain a reminder_content LinearLayout, or the lookup or the
			// cast fails.
			LinearLayout otherContent = (LinearLayout) group.getChildAt(i).findViewById(R.id.reminder_content);
			// Other rows collapse from their own size.
			LayoutSizeAnimation otherAnimation = adapter.createCollapseAnimation(otherContent, otherContent.getWidth(), otherContent.getHeight());
			otherContent.setAnimation(otherAnimation);
		}
	}
	
	view.invalidate();
}
}
