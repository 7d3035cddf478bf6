/*
 * Reads five string arrays of metric explanations once (titles, footers and the positive, neutral
 * and negative texts) and hands them out by index from one process-wide instance. Each getter
 * reads a single array, so a caller's index must exist in the array that getter uses.
 */
package com.galvevo.actimate.texts;

import android.content.Context;

import com.galvevo.actimate.R;

/**
 * Explanation texts of the evaluation metrics, indexed in EvaluationMetric order.
 */
public class EvaluationTexts {

    private static EvaluationTexts instance;

    private String[] titles;
    private String[] footers;
    private String[] positives;
    private String[] neutrals;
    private String[] negatives;

    /**
     * Resources are read only here, so the texts follow the configuration in force at the first
     * getInstance call and are not reloaded later.
     */
    private EvaluationTexts(Context context) {
        titles = context.getResources().getStringArray(R.array.evaluation_texts_title);
        footers = context.getResources().getStringArray(R.array.evaluation_texts_footer);
        positives = context.getResources().getStringArray(R.array.evaluation_texts_positive);
        neutrals = context.getResources().getStringArray(R.array.evaluation_texts_neutral);
        negatives = context.getResources().getStringArray(R.array.evaluation_texts_negative);
    }

    /**
     * The texts are read on the first call; later calls return the same instance.
     */
    public static EvaluationTexts getInstance(Context context) {
        if (instance == null)
            instance = new EvaluationTexts(context);
        return instance;
    }

    /**
     * Each getter checks the index only against its own array; an index past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTitle(int index) {
        return titles[index];
    }

    public String getFooter(int index) {
        return footers[index];
    }

    public String getPositive(int index) {
        return positives[index];
    }

    public String getNeutral(int index) {
        return neutrals[index];
    }

    public String getNegative(int index) {
        return negatives[index];
    }
}
