/*
 * Runs the first-use tutorial: a pager of pages, a row of dot indicators redrawn for the current
 * page, back stepping to the previous page before leaving, and a finish action that opens
 * MainActivity. Opening it marks the tutorial as seen, so MainActivity's first-run check does not
 * open it again.
 */
package com.galvevo.actimate.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.a.a.a;
import com.galvevo.actimate.R;
import com.galvevo.actimate.UserSettings;

public class TutorialActivity extends ActionBarActivity {

	private PagerAdapter pagerAdapter;
	private ViewPager pager;
	private LinearLayout indicatorLayout;

	/**
	 * Rebuilds all five dots on every call, using the selected drawable for the given position and
	 * the unselected one for the rest; the count of 5 is fixed here rather than read from the
	 * adapter, and a position outside 0 to 4 leaves every dot unselected.
	 */
	final void updateIndicators(int position) {

		indicatorLayout.removeAllViews();

		for (int i = 0; i < 5; ++i) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = dpToPx(3);
			lp.setMargins(margin, margin, margin, margin);
			LinearLayout child = new LinearLayout(this);
			child.setOrientation(LinearLayout.VERTICAL);
			child.setLayoutParams(lp);

			GradientDrawable shape;
			if (position == i) {
				shape = (GradientDrawable) getResources().getDrawable(
						R.drawable.circle_viewpager_selected);
			} else {
				shape = (GradientDrawable) getResources().getDrawable(
						R.drawable.circle_viewpager_unselected);
			}
			child.setBackgroundDrawable(shape);

			indicatorLayout.addView(child);
		}
	}

	/**
	 * Scales by densityDpi against the 160 dpi baseline with integer division: 3 dp is 9 px at 480
	 * dpi and 4 px at 240 dpi, since 720 / 160 = 4.5 is truncated.
	 */
	public int dpToPx(int dp) {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return ((displayMetrics.densityDpi * dp) / 160);
	}

	/**
	 * Starts MainActivity without finishing this activity.
	 */
	public void finishTutorial(View v) {
		Intent i = new Intent(v.getContext(), MainActivity.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// On the first page back leaves the activity; on any other page it moves one page left.
		if (pager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		getSupportActionBar().hide();

		indicatorLayout = (LinearLayout) findViewById(R.id.ll);

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new TutorialPageListener(this));

		UserSettings prefs = UserSettings
				.getInstance(this);

		// Marked as seen as soon as the tutorial opens, not when it is finished.
		prefs.setTutorialSeen();

		// Draws the dots for page 0; later page changes go to TutorialPageListener, which receives
		// this activity.
		updateIndicators(0);

	}

	@Override
	public void onStop() {
		super.onStop();
		a.a(this);
	}

}
