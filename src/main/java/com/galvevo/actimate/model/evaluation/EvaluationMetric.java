package com.galvevo.actimate.model.evaluation;

import android.content.Context;

import com.galvevo.actimate.R;

/**
 * The metrics a day is rated on. The order matches evaluation_titles and the EvaluationTexts
 * arrays; TOTAL_EVALUATION stays last.
 */
public enum EvaluationMetric {
    SITTING_COUNT,
    EXCEEDED_TIME,
    MAX_INACTIVE_TIME,
    SUM_ACTIVE_TIME,
    SUM_INACTIVE_TIME,
    TOTAL_EVALUATION;

    public String getLabel(Context context) {
        return context.getResources().getStringArray(R.array.evaluation_titles)[ordinal()];
    }
}
