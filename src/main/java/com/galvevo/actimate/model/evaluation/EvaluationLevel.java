package com.galvevo.actimate.model.evaluation;

import android.content.Context;

import com.galvevo.actimate.R;

/**
 * Rating of a metric or of a whole day. The index selects from the arrays ordered negative,
 * neutral, positive, no data.
 */
public enum EvaluationLevel {
    NEGATIVE,
    NEUTRAL,
    POSITIVE,
    NO_DATA;

    public int getIndex() {
        return ordinal();
    }

    public String getShortResult(Context context) {
        return context.getResources().getStringArray(R.array.evaluation_short_result)[getIndex()];
    }
}
