/*
 * Builds ActivityEvaluator instances straight from recorded ActivityMetrics, without stored
 * events, and checks the ratings they give. Each boundary is tested from both sides, one
 * millisecond or one minute apart, so moving a threshold or swapping a strict and a non-strict
 * comparison breaks an assertion.
 */
package com.galvevo.actimate;

import static com.galvevo.actimate.model.evaluation.EvaluationLevel.NEGATIVE;
import static com.galvevo.actimate.model.evaluation.EvaluationLevel.NEUTRAL;
import static com.galvevo.actimate.model.evaluation.EvaluationLevel.NO_DATA;
import static com.galvevo.actimate.model.evaluation.EvaluationLevel.POSITIVE;
import static com.galvevo.actimate.model.evaluation.EvaluationMetric.EXCEEDED_TIME;
import static com.galvevo.actimate.model.evaluation.EvaluationMetric.MAX_INACTIVE_TIME;
import static com.galvevo.actimate.model.evaluation.EvaluationMetric.SITTING_COUNT;
import static com.galvevo.actimate.model.evaluation.EvaluationMetric.SUM_ACTIVE_TIME;
import static com.galvevo.actimate.model.evaluation.EvaluationMetric.SUM_INACTIVE_TIME;
import static org.junit.Assert.assertEquals;

import com.galvevo.actimate.evaluation.ActivityEvaluator;
import com.galvevo.actimate.model.ActivityMetrics;
import com.galvevo.actimate.model.evaluation.EvaluationMetric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rating rules: each metric's thresholds at their boundaries (a 24 h day, so the per-day
 * thresholds apply unscaled), the total's score limits and NO_DATA when more than two metrics lack
 * data.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationRulesTest {

	private static final long HOUR = 3600000L, MINUTE = 60000L;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess(RuntimeEnvironment.getApplication());
	}

	/** An evaluator of a day with the given sittings, exceeded sittings, longest sitting and active time. */
	private static ActivityEvaluator day(long sittings, long exceeded, long longest, long active) {
		ActivityMetrics metrics = new ActivityMetrics();
		metrics.record(SITTING_COUNT, sittings);
		metrics.record(EXCEEDED_TIME, exceeded);
		metrics.record(MAX_INACTIVE_TIME, longest);
		metrics.record(SUM_ACTIVE_TIME, active);
		// Sitting time is the rest of the 24 h day, so the active argument sets both sums; 3 h
		// active gives 21 h sitting.
		metrics.record(SUM_INACTIVE_TIME, 24 * HOUR - active);
		return ActivityEvaluator.getInstance(metrics);
	}

	private static void assertRated(Object expected, EvaluationMetric metric, ActivityEvaluator day) {
		assertEquals(expected, day.evaluateMetric(metric));
	}

	@Test
	public void metricThresholdsAtTheirBoundaries() {
		// Sitting count: 30 or more is positive, 20 to 29 neutral, below 20 negative.
		assertRated(POSITIVE, SITTING_COUNT, day(30, 1, HOUR, 3 * HOUR));
		assertRated(NEUTRAL, SITTING_COUNT, day(29, 1, HOUR, 3 * HOUR));
		assertRated(NEUTRAL, SITTING_COUNT, day(20, 1, HOUR, 3 * HOUR));
		assertRated(NEGATIVE, SITTING_COUNT, day(19, 1, HOUR, 3 * HOUR));

		// Exceeded count: up to 9 positive, 10 to 14 neutral, 15 or more negative, and 0 means no
		// data.
		assertRated(POSITIVE, EXCEEDED_TIME, day(30, 9, HOUR, 3 * HOUR));
		assertRated(NEUTRAL, EXCEEDED_TIME, day(30, 10, HOUR, 3 * HOUR));
		assertRated(NEUTRAL, EXCEEDED_TIME, day(30, 14, HOUR, 3 * HOUR));
		assertRated(NEGATIVE, EXCEEDED_TIME, day(30, 15, HOUR, 3 * HOUR));
		assertRated(NO_DATA, EXCEEDED_TIME, day(30, 0, HOUR, 3 * HOUR));

		// Longest sitting: under 45 min positive, from 45 min to just under 90 min neutral, 90 min
		// or more negative.
		assertRated(POSITIVE, MAX_INACTIVE_TIME, day(30, 1, 45 * MINUTE - 1, 3 * HOUR));
		assertRated(NEUTRAL, MAX_INACTIVE_TIME, day(30, 1, 45 * MINUTE, 3 * HOUR));
		assertRated(NEUTRAL, MAX_INACTIVE_TIME, day(30, 1, 90 * MINUTE - 1, 3 * HOUR));
		assertRated(NEGATIVE, MAX_INACTIVE_TIME, day(30, 1, 90 * MINUTE, 3 * HOUR));

		// Active time: 3 h or more positive, 2 h up to 3 h neutral, below 2 h negative.
		assertRated(POSITIVE, SUM_ACTIVE_TIME, day(30, 1, HOUR, 3 * HOUR));
		assertRated(NEUTRAL, SUM_ACTIVE_TIME, day(30, 1, HOUR, 3 * HOUR - MINUTE));
		assertRated(NEUTRAL, SUM_ACTIVE_TIME, day(30, 1, HOUR, 2 * HOUR));
		assertRated(NEGATIVE, SUM_ACTIVE_TIME, day(30, 1, HOUR, 2 * HOUR - MINUTE));

		// Sitting time is rated the other way round, through 24 h minus active time: 16 h active
		// is 8 h sitting and negative, 5 h up to under 8 h is neutral, and under 5 h, as with 19 h
		// 1 min active, is positive.
		assertRated(NEGATIVE, SUM_INACTIVE_TIME, day(30, 1, HOUR, 16 * HOUR));
		assertRated(NEUTRAL, SUM_INACTIVE_TIME, day(30, 1, HOUR, 16 * HOUR + MINUTE));
		assertRated(NEUTRAL, SUM_INACTIVE_TIME, day(30, 1, HOUR, 19 * HOUR));
		assertRated(POSITIVE, SUM_INACTIVE_TIME, day(30, 1, HOUR, 19 * HOUR + MINUTE));
	}

	@Test
	public void totalRatingAtItsScoreLimitsAndWithoutData() {
		// double weight: sittings, longest, sitting time; single: exceeded, active time
		assertEquals(POSITIVE, day(30, 15, 44 * MINUTE, 3 * HOUR).evaluate());   // 4+0+4+2+0 = 10
		// The limits read from these sums: a sum of 10 rates the day positive, 9 down to 5
		// neutral, 4 negative.
		assertEquals(NEUTRAL, day(30, 14, 45 * MINUTE, 3 * HOUR).evaluate());    // 4+1+2+2+0 = 9
		assertEquals(NEUTRAL, day(20, 14, 45 * MINUTE, HOUR).evaluate());        // 2+1+2+0+0 = 5
		assertEquals(NEGATIVE, day(19, 15, 44 * MINUTE, HOUR).evaluate());       // 0+0+4+0+0 = 4
		// A sitting count of 0 and an exceeded count of 0 lack data, yet the day is still rated;
		// with the longest sitting also 0, three metrics lack data and the day becomes NO_DATA.
		assertEquals(NEUTRAL, day(0, 0, 44 * MINUTE, 3 * HOUR).evaluate());      // two without data
		assertEquals(NO_DATA, day(0, 0, 0, 3 * HOUR).evaluate());                // three without data
	}
}
