/*
 * Walks through the tutorial that a first start of the main screen opens. The tutorial has five
 * pages and five dots, and only the current page's dot has the selected colour. Back steps one
 * page, the button on the last page starts the main screen, and back on the first page finishes
 * the tutorial. A second main screen built afterwards opens nothing, so finishing is remembered.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.activities.TutorialActivity;
import com.galvevo.actimate.view.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the tutorial opened by a first start. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Before
	public void setUp() throws Exception {
		Phone.newProcess(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstStartOpensTutorialWhichStepsThroughFivePagesAndFinishesToMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), opened.getComponent().getClassName());

		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, opened).setup().get();
		ViewPager pager = tutorial.findViewById(R.id.pager);
		LinearLayout dots = tutorial.findViewById(R.id.ll);
		assertEquals(5, pager.getAdapter().getCount());
		// Only the first page is checked for the pie chart view.
		assertNotNull(pager.getChildAt(0).findViewById(R.id.tutorial_piechart_view));
		assertSelectedDot(dots, 0);

		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page);
			// Idling runs the page change that setCurrentItem queues, including the dot update.
			shadowOf(Looper.getMainLooper()).idle();
			assertSelectedDot(dots, page);
		}
		// No idle follows this call, so stepping back from page 4 to 3 and moving the dot must
		// happen at once.
		tutorial.onBackPressed();
		assertEquals(3, pager.getCurrentItem());
		assertSelectedDot(dots, 3);

		// Passing false jumps without smooth scrolling; the idle then settles the last page before
		// the button search.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		clickFinish(pager);
		assertEquals(MainActivity.class.getName(),
				shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

		// On page 0, back must finish the activity instead of stepping to a page.
		pager.setCurrentItem(0, false);
		tutorial.onBackPressed();
		assertTrue(tutorial.isFinishing());

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	/**
	 * Clicks the first Button among the pager's touchable views, which is taken to be the finish
	 * button while the last page is showing; if no page holds a Button, it throws AssertionError.
	 */
	private static void clickFinish(ViewPager pager) {
		for (View v : pager.getTouchables()) {
			if (v instanceof android.widget.Button) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no finish button");
	}

	private static void assertSelectedDot(LinearLayout dots, int selected) {
		assertEquals(5, dots.getChildCount());
		// The expected colour comes from the resource, and each dot's GradientDrawable fill is
		// compared with it exactly.
		int on = dots.getContext().getResources().getColor(R.color.viewpager_selected);
		for (int i = 0; i < 5; i++) {
			int color = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
			// A dot must have the selected colour exactly when its index is the selected page, so
			// exactly one dot is lit; the message names the dot that fails.
			assertEquals("dot " + i, i == selected, color == on);
		}
	}
}
