/*
 * Click handler that switches a reminder row's content panel between GONE and VISIBLE with no
 * animation. Before it shows a hidden panel, it hides the content of every other child, so only
 * this row stays open among the group's children.
 */
package com.galvevo.actimate.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvevo.actimate.R;

class ReminderToggleListener implements View.OnClickListener {
ReminderToggleListener(ReminderAdapter adapter, LinearLayout content, ViewGroup group, int position) {
	this.adapter = adapter;
	this.content = content;
	this.group = group;
	this.position = position;
}
final ReminderAdapter adapter;
final LinearLayout content;
final ViewGroup group;
final int position;
@Override
public void onClick(View view) {
	if (content.getVisibility() != View.VISIBLE) {
		// collapse other instances
		for (int i = 0; i < group.getChildCount(); i++) {
			// position must equal this row's index among the group's current children.
			if (i == position) {
				continue; 
			}
			group.getChildAt(i).findViewById(R.id.reminder_content).setVisibility(View.GONE);
		}
	}
	view.invalidate();
	// Any state other than GONE, including INVISIBLE, counts as open and is set to GONE.
	if (content.getVisibility() == View.GONE) {
		content.setVisibility(View.VISIBLE);
	} else {
		content.setVisibility(View.GONE);
	}
}
}
