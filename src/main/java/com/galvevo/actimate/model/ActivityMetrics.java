package com.galvevo.actimate.model;

import com.galvevo.actimate.model.evaluation.EvaluationMetric;

/**
 * Metric values of a day, all starting at 0.
 */
public class ActivityMetrics {

    private final long[] values = new long[EvaluationMetric.values().length];

    /**
     * Adds the value to the metric, except for MAX_INACTIVE_TIME, which keeps the larger value.
     */
    public void record(EvaluationMetric metric, long value) {
        int i = metric.ordinal();
        if (metric == EvaluationMetric.MAX_INACTIVE_TIME) {
            values[i] = Math.max(values[i], value);
        } else {
            values[i] += value;
        }
    }

    public long getValue(EvaluationMetric metric) {
        return values[metric.ordinal()];
    }
}
