package com.galvevo.actimate;

import static com.galvevo.actimate.HomeScreenTest.imageRes;
import static com.galvevo.actimate.HomeScreenTest.store;
import static com.galvevo.actimate.HomeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.actimate.activities.EvaluationActivity;
import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.share.CalendarUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 5: the evaluation screen, opened from the home footer, shows the tracked time, the total
 * rating and the five metrics; a tap expands a row's explanation and collapses the open one.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

	private static final long HOUR = 3600000L, MINUTE = 60000L;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		UserSettings.getInstance(app).setTutorialSeen();
	}

	private static String row(ListView list, int position) {
		View row = list.getChildAt(position);
		return ((TextView) row.findViewById(R.id.tvTitle)).getText() + ":"
				+ ((TextView) row.findViewById(R.id.evaluation_result)).getText();
	}

	private static int content(ListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.ll_evaluation_content).getVisibility();
	}

	/**
	 * Yesterday's events need the summarizer's steps to give the metrics shown: walking and running
	 * are normalized to moving and merged; the phone put down (inactive handling on) and driving
	 * are normalized to sitting and merged; driving overlaps the next event and is trimmed.
	 */
	@Test
	public void evaluationShowsTheRatedMetricsAndExpandsOneRowAtATime() {
		long b = CalendarUtil.previousDay(CalendarUtil.today()).getTimeInMillis() + 8 * HOUR;
		store(app, 1, b, b + HOUR);
		store(app, 4, b + HOUR, b + 2 * HOUR);
		store(app, 8, b + 2 * HOUR, b + 3 * HOUR);
		store(app, 6, b + 3 * HOUR, b + 4 * HOUR + 10 * MINUTE);
		store(app, 0, b + 4 * HOUR, b + 5 * HOUR);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.previousDayButton).performClick();
		main.findViewById(R.id.ll_footer).performClick();
		EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		assertEquals("Tracked time: 5 h and 0 min", text(evaluation, R.id.sum_tracking_time));
		assertEquals(app.getResources().getColor(R.color.evaluation_negative),
				((ColorDrawable) evaluation.findViewById(R.id.evaluation_list_item).getBackground()).getColor());
		assertEquals(app.getResources().getStringArray(R.array.evaluation_total_result)[0],
				text(evaluation, R.id.evaluation_summary));
		assertEquals(R.drawable.ic_thump_red, imageRes(evaluation, R.id.evaluation_image));

		ListView list = evaluation.findViewById(R.id.evaluation_list);
		assertEquals(5, list.getChildCount());
		assertEquals("Sitting periods: 1 times", row(list, 0));
		assertEquals("Sat too long: 1 times", row(list, 1));
		assertEquals("Longest sitting: 2 h and 0 min", row(list, 2));
		assertEquals("Active time: 3 h and 0 min", row(list, 3));
		assertEquals("Sitting time: 2 h and 0 min", row(list, 4));

		list.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, content(list, 1));
		list.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, content(list, 3));
		assertEquals(View.GONE, content(list, 1));
	}
}
