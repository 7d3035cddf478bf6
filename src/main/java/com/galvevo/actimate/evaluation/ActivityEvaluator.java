/*
 * Rates activity metrics as negative, neutral, positive or no data, and maps each rating to a
 * drawable, a color and string-array entries. getInstance stores the metrics and caches the active
 * and inactive sums. That must happen before any check, because most checks scale their thresholds
 * by the total tracked hours. evaluate runs each metric through evaluateMetric, weights and adds
 * the ratings, and counts the ones with no data to pick the overall level.
 */
package com.galvevo.actimate.evaluation;

import android.content.Context;

import com.galvevo.actimate.R;
import com.galvevo.actimate.model.ActivityMetrics;
import com.galvevo.actimate.model.evaluation.EvaluationLevel;
import com.galvevo.actimate.model.evaluation.EvaluationMetric;

/*
 * A singleton for holding the current instance of the activity data source and singleton pattern for setting the actual
 * value of the data set on which we should perform evaluation
 */
public class ActivityEvaluator {
	/**
	 * The three arrays are indexed by EvaluationLevel.getIndex(), so their entry order must match
	 * that index order.
	 */
	private static final int[] iconResIds = {
		R.drawable.ic_thump_red,		// negative
		R.drawable.ic_thump_yellow,		// neutral
		R.drawable.ic_thump_green,		// positive
		R.drawable.ic_thump_empty		// NO_DATA
	};
	
	private static final int[] iconResIdsSmall = {
		R.drawable.ic_thump_red_24,			// negative
		R.drawable.ic_thump_yellow_24,		// neutral
		R.drawable.ic_thump_green_24,		// positive
		R.drawable.ic_thump_empty_24		// NO_DATA
	};
	
	private static final int[] colorResIds = {
		R.color.evaluation_negative,
		R.color.evaluation_neutral,
		R.color.evaluation_positive,
		R.color.evaluation_no_data
	};
	
	private ActivityMetrics metrics;
	private long sumInactiveTime;
	private long sumActiveTime;
	/**
	 * Counts NO_DATA ratings within one evaluate call; weightedScore increments it and evaluate
	 * resets it at the start.
	 */
	private int noDataCount;
	
	private static ActivityEvaluator instance;
	private ActivityEvaluator(ActivityMetrics metrics) {
		this.metrics = metrics;
	}

	private float hoursFactor(float hours) {
		// Scales a threshold given per 24 hours to the tracked span. The sum is divided by 3600000
		// in long arithmetic, so partial hours are dropped: with 36.5 tracked hours,
		// hoursFactor(10) is 10/24*36 = 15.
		return (hours / 24.0f)*((sumInactiveTime+sumActiveTime)/3600000L);
	}
	
	private float weightedScore(EvaluationLevel evaluation, float weight) {
		float score;
		switch(evaluation) {
			// NO_DATA has no break, so it is counted and then scores 0 like NEGATIVE.
			case NO_DATA: ++noDataCount;
			case NEGATIVE: score = 0.0f;
				break;
			case NEUTRAL: score = 1.0f;
				break;
			case POSITIVE: score = 2.0f;
				break;
			default: score = -1999.0f;
		}
		return score * weight;
	}
	
	/**
	 * The single shared instance gets new metrics and reloaded sums on every call, which
	 * changes the results for every holder of the instance.
	 */
	public static ActivityEvaluator getInstance(ActivityMetrics metrics) {
		if (instance == null)
			instance = new ActivityEvaluator(metrics);
		
		instance.metrics = metrics;
		instance.sumInactiveTime = instance.metrics.getValue(EvaluationMetric.SUM_INACTIVE_TIME);
		instance.sumActiveTime = instance.metrics.getValue(EvaluationMetric.SUM_ACTIVE_TIME);
	
		return instance;
	}
	
	private EvaluationLevel evaluateExceededTime() {
		EvaluationLevel evaluation = EvaluationLevel.NO_DATA;
		long value = metrics.getValue(EvaluationMetric.EXCEEDED_TIME);
		// No rating unless the value is nonzero and some time was tracked; with 24 tracked hours
		// the bounds are 10 and 15.
		if (value != 0 && (sumActiveTime!=0 || sumInactiveTime !=0)) {
			if (value < hoursFactor(10.0f))
				evaluation = EvaluationLevel.POSITIVE;
			else if (value < hoursFactor(15.0f))
				evaluation = EvaluationLevel.NEUTRAL;
			else if (value >= hoursFactor(15.0f))
				evaluation = EvaluationLevel.NEGATIVE;
		}

		return evaluation;
	}
	
	private EvaluationLevel evaluateSittingCount() {
		EvaluationLevel evaluation = EvaluationLevel.NO_DATA;
		long value = metrics.getValue(EvaluationMetric.SITTING_COUNT);
		if (value != 0 && sumInactiveTime!=0)
			// The higher the number of sittings the better
			if (value >= hoursFactor(30.0f))
				evaluation = EvaluationLevel.POSITIVE;
			else if (value >= hoursFactor(20.0f))
				evaluation = EvaluationLevel.NEUTRAL;
			else if (value < hoursFactor(20.0f))
				evaluation = EvaluationLevel.NEGATIVE;
		return evaluation;
	}
	
	private EvaluationLevel evaluateActiveTime() {
		EvaluationLevel le = EvaluationLevel.NO_DATA;

		if (sumActiveTime!=0) {
			// hoursFactor yields hours, so it is multiplied into milliseconds to match the sum.
			// With 24 tracked hours, 3 or more active hours is positive and under 2 is negative.
			if (sumActiveTime >= hoursFactor(3f) * (60*60*1000) )
				le = EvaluationLevel.POSITIVE;
			else if (sumActiveTime >= hoursFactor(2f) * (60*60*1000))
				le = EvaluationLevel.NEUTRAL;
			else if (sumActiveTime < hoursFactor(2f) * (60*60*1000))					
				le = EvaluationLevel.NEGATIVE;
		}
		
		return le;
	}
	
	private EvaluationLevel evaluateInactiveTime() {
		EvaluationLevel le = EvaluationLevel.NO_DATA;
		
		if (sumInactiveTime!=0) {
			// Reversed direction: more inactive time is worse. With 24 tracked hours, 8 hours or
			// more is negative and under 5 is positive.
			if (sumInactiveTime >= hoursFactor(8.0f)*(60*60*1000)) 
				le = EvaluationLevel.NEGATIVE;
			else if (sumInactiveTime >= hoursFactor(5.0f)*(60*60*1000))
				le = EvaluationLevel.NEUTRAL;
			else if (sumInactiveTime < hoursFactor(5.0f)*(60*60*1000))
				le = EvaluationLevel.POSITIVE;
		}
	
		return le;
	}
	
	private EvaluationLevel evaluateMaxInactiveTime() {
		EvaluationLevel le = EvaluationLevel.NO_DATA;
	
		long time = metrics.getValue(EvaluationMetric.MAX_INACTIVE_TIME);
		if (time != 0 && sumInactiveTime!=0) {
			// These limits, 90 and 45 minutes in milliseconds, are fixed and not scaled by tracked
			// time.
			if (time >= 90.0*60.0*1000.0)
				le = EvaluationLevel.NEGATIVE;
			else if (time < 90.0*60.0*1000.0 && time >= 45.0*60.0*1000.0)
				le = EvaluationLevel.NEUTRAL;
			else if (time < 45.0*60.0*1000.0)
				le = EvaluationLevel.POSITIVE;
		}
		
		return le;
	}
	
	public int getTotalTimeSeconds() {
		// Each sum is truncated to whole seconds before the two are added.
		return (int)( sumInactiveTime/1000 + sumActiveTime/1000);
	}
	
	public int getColorResId(EvaluationLevel evaluationResult) {
		return colorResIds[ evaluationResult.getIndex() ];
	}
	
	public int getIconResId(EvaluationMetric evalType, boolean small) {
		return small ? iconResIdsSmall[ evaluateMetric(evalType).getIndex() ]
					 : iconResIds[ evaluateMetric(evalType).getIndex() ];
	}

	public long getMetricValue(EvaluationMetric evalType) {
		return metrics.getValue(evalType);
	}
	
	public String getShortResult(Context c) {
		EvaluationLevel l = evaluate();
		// The level's index selects the entry, so the array needs one entry per level.
		return c.getResources().getStringArray(R.array.evaluation_short_result)[l.getIndex()];
	}
	
	public EvaluationLevel evaluate() {
		noDataCount = 0;
		EvaluationMetric[] types = EvaluationMetric.values();
		float score = 0.0f;
		
		for (EvaluationMetric mt : types) {
			switch (mt) {
			case SITTING_COUNT:
			case MAX_INACTIVE_TIME:
			case SUM_INACTIVE_TIME:
				// Double weight on results
				score += weightedScore(evaluateMetric(mt), 2.0f);
				break;
			// Including it would make evaluateMetric call this method again.
			case TOTAL_EVALUATION:
				// Don't include that one, it is the result of this evaluation
				break;
			// Metrics with no case in evaluateMetric come back as NO_DATA and are counted here
			// with single weight.
			default:
				score += weightedScore(evaluateMetric(mt), 1.0f);
				break;
			}
		}
		
		EvaluationLevel le;
		// More than two missing ratings override any score. Otherwise, positive ratings on the
		// three doubled metrics alone give 3 × 2 × 2 = 12, which is enough for POSITIVE.
		if (noDataCount > 2)
			le = EvaluationLevel.NO_DATA;
		else
			le = score >= 10.0f ? EvaluationLevel.POSITIVE
									: score >= 5.0f ? EvaluationLevel.NEUTRAL
			: EvaluationLevel.NEGATIVE;
		
		return le;
	}
	
	public EvaluationLevel evaluateMetric(EvaluationMetric evalType) {
		EvaluationLevel le = EvaluationLevel.NO_DATA;
		
		switch (evalType) {
		case SITTING_COUNT:
			le = evaluateSittingCount();
			break;
		case EXCEEDED_TIME:
			le = evaluateExceededTime();
			break;
		case MAX_INACTIVE_TIME:
			le = evaluateMaxInactiveTime();
			break;
		case SUM_ACTIVE_TIME:
			le = evaluateActiveTime();
			break;
		case SUM_INACTIVE_TIME:
			le = evaluateInactiveTime();
			break;
		case TOTAL_EVALUATION:
			// evaluate resets noDataCount itself, so calling it from here leaves no stale count.
			le = evaluate();
			break;
		}
		
		return le;
	}

	public String getTotalResult(Context c) {
		EvaluationLevel l = evaluate();
		
		return c.getResources().getStringArray(R.array.evaluation_total_result)[l.getIndex()];
	}
}
