/*
 * Robolectric tests of the home screen. Each test resets the app's singletons with
 * Phone.newProcess, stores events straight into the database with store, builds MainActivity and
 * reads back what it shows. drawnTexts captures the chart's labels by handing the fragment a
 * canvas that records every drawText call, and text and imageRes read a view's text or the
 * resource id its drawable came from. Timed behaviour is checked by running the main looper
 * forward with idle and turning the header's elapsed text into seconds. EvaluationTest reuses
 * store, text and imageRes.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevo.actimate.activities.EvaluationActivity;
import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.activities.home.HomeScreenFragment;
import com.galvevo.actimate.data.watchdog.WatchdogDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 3: the home screen shows the selected day as a pie chart, a header with the current state
 * ticking each second and a footer with the day's rating.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	static final long MINUTE = 60000L;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Reset comes first, so UserSettings.getInstance below builds a fresh instance and no
		// settings or listeners carry over from an earlier test.
		Phone.newProcess(app);
		// Sets the tutorial-seen flag before any activity is built, so each start is that of a
		// user who has seen the tutorial.
		UserSettings.getInstance(app).setTutorialSeen();
	}

	/** Stores an event as the tracking service does. */
	static void store(Application app, int type, long start, long end) {
		// Opens and closes its own data source for each event, so calls don't depend on each
		// other; the type is cast to short, so it must fit that range.
		WatchdogDataSource data = new WatchdogDataSource(app);
		data.open();
		data.insertEvent((short) type, start, end);
		data.close();
	}

	/** The texts the home screen draws for its chart, read from the canvas it draws on. */
	static List<String> drawnTexts(MainActivity main) {
		final List<String> texts = new ArrayList<>();
		HomeScreenFragment home = (HomeScreenFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		// The canvas subclass records each string and still passes it on to the real drawText; the
		// 400x400 bitmap only gives the canvas something to draw into.
		home.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	/** Now, once today holds at least six minutes (the tests store the five minutes before now). */
	static long nowInToday() throws InterruptedException {
		// wait = today's midnight + 6 min - now, which is positive only in the first six minutes
		// of the day. At 00:02 the test sleeps 4 min, so now - 5 min still falls inside today.
		long wait = com.galvevo.actimate.share.CalendarUtil.today().getTimeInMillis() + 6 * MINUTE - System.currentTimeMillis();
		Thread.sleep(Math.max(0, wait));
		// The clock is read again after the sleep, so the returned time includes the wait.
		return System.currentTimeMillis();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int imageRes(Activity activity, int id) {
		// Robolectric's drawable shadow gives the resource id the drawable was created from, so
		// tests can compare it with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** "03m 04s" or "01h 03m 04s" in seconds. */
	private static long seconds(String elapsed) {
		long s = 0;
		// Each part drops its unit letter and is folded in base 60: "01h 03m 04s" gives 1, then
		// 1*60+3=63, then 63*60+4=3784.
		for (String part : elapsed.trim().split(" ")) {
			s = s * 60 + Long.parseLong(part.substring(0, part.length() - 1));
		}
		return s;
	}

	private static void idle(int secondsToPass) {
		// Moves the main looper's clock forward and runs the posts that fall due in that span,
		// such as the header's once-a-second tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsToPass));
	}

	@Test
	public void homeShowsTheDayTicksTogglesAndOpensTheEvaluation() throws Exception {
		// 2 min moving, then 3 min sitting until now (set around the real time of day)
		long now = nowInToday();
		// Type 0 for 2 minutes, then type 2 for the 3 minutes up to now; the checks below read the
		// 3 minutes as sitting out of 5 tracked.
		store(app, 0, now - 5 * MINUTE, now - 3 * MINUTE);
		store(app, 2, now - 3 * MINUTE, now);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// 3 sitting minutes out of 5 tracked gives the label 60.0.
		assertTrue(drawnTexts(main).contains("60.0"));
		TextView state = main.findViewById(R.id.header_current_state);
		assertEquals("Sitting", state.getText().toString());
		assertEquals(app.getResources().getColor(R.color.current_is_inactive), state.getCurrentTextColor());
		assertEquals(R.drawable.img_inactive_red, imageRes(main, R.id.header_current_icon));
		long elapsed = seconds(text(main, R.id.header_current_time));
		// The count starts at the sitting event 3 minutes back, plus the time spent building the
		// activity, so the range allows up to 4 minutes.
		assertTrue(elapsed >= 180 && elapsed < 240);
		idle(1);
		// One idle second must produce exactly one tick.
		assertEquals(elapsed + 1, seconds(text(main, R.id.header_current_time)));

		View current = main.findViewById(R.id.header_current_activity);
		View sums = main.findViewById(R.id.header_sitting_tracking_time);
		// A tap on the header swaps the current-state view for the day's sums; the idle lets the
		// toggle run before the checks.
		main.findViewById(R.id.home_screen_header).performClick();
		idle(1);
		assertEquals(View.GONE, current.getVisibility());
		assertEquals(View.VISIBLE, sums.getVisibility());
		assertEquals("00h 03m", text(main, R.id.header_sum_sitting_time).trim());
		assertEquals("00h 05m", text(main, R.id.header_sum_tracking_time).trim());
		main.findViewById(R.id.home_screen_header).performClick();
		idle(1);
		assertEquals(View.VISIBLE, current.getVisibility());
		assertEquals(View.GONE, sums.getVisibility());

		// The footer rates this day Good with a green thumb.
		assertEquals("Good", text(main, R.id.evaluation_short_result));
		assertEquals(R.drawable.ic_thump_green_24, imageRes(main, R.id.evaluation_icon));
		main.findViewById(R.id.ll_footer).performClick();
		// Robolectric records the started intent instead of launching the screen, so only its
		// target class is checked.
		assertEquals(EvaluationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeWithoutEventsRatesTheDayAsNoData() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("No data", text(main, R.id.evaluation_short_result));
		assertEquals(R.drawable.ic_thump_empty_24, imageRes(main, R.id.evaluation_icon));
		// With no events the chart still draws a 0.0 label.
		assertTrue(drawnTexts(main).contains("0.0"));
	}
}
