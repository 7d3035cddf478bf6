package com.galvevo.actimate.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/*
 *  Animation for LinearLayout widget
 */
public class LayoutSizeAnimation extends Animation {
	private float toHeight;
	private float toWidth;
	private float fromHeight;
	private float fromWidth;
	private View view;

	/*
	 *  Constructor, set view and target params
	 */
	public LayoutSizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
		this.toHeight = toHeight;
		this.toWidth = toWidth;
		this.fromHeight = fromHeight;
		this.fromWidth = fromWidth;
		view = v;
		// Runs for 500 ms unless the caller sets another duration afterwards.
		setDuration(500);
	}

	/*
	 *  Perform a linear interpolated transformation on the view
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// Interpolate between values
		// Negative target values (layout constants) are used unchanged
		int h = toHeight < 0 ? (int) toHeight : (int) ((toHeight - fromHeight) * interpolatedTime + fromHeight);
		int w = toWidth < 0 ? (int) toWidth : (int) ((toWidth - fromWidth) * interpolatedTime + fromWidth);
		// Each frame installs fresh LinearLayout params, so any margins or weight set earlier on
		// the view are not kept.
		view.setLayoutParams(new LinearLayout.LayoutParams(w, h));
	}
}
