/*
 * Builds the rows of an evaluation list, one per EvaluationMetric constant except the last, each
 * showing a title, an icon, description texts and a summary of the metric's value from an
 * ActivityEvaluator. A row's position is the metric's ordinal, and the same index picks the title
 * from the evaluation_titles string array and the texts from EvaluationTexts. Tapping a row hands
 * it to ExpandClickListener, which asks this adapter for height animations. Expanding grows the
 * content from height 0 and shows it as the animation starts; collapsing shrinks it to 0, and
 * HideOnAnimationEnd hides it at the end.
 */
package com.galvevo.actimate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.animation.LayoutSizeAnimation;
import com.galvevo.actimate.evaluation.ActivityEvaluator;
import com.galvevo.actimate.model.evaluation.EvaluationMetric;
import com.galvevo.actimate.popup.TimeFormatter;
import com.galvevo.actimate.texts.EvaluationTexts;

/**
 * Adapter which builds the UI-part of a evaluation page.
 * It displays a list of expandable metric items.
 * 
 */
public class EvaluationAdapter extends BaseAdapter {
    /**
     * The activity context, required for resolving string resources and inflating the layouts.
     */
    private Context context;
    /**
     * The evaluation store offering the metric values and their evaluations.
     */
    private ActivityEvaluator store;
    /**
     * Array containing all evaluation metrics
     */
    private EvaluationMetric[] types;
    /**
     * Number of listed metrics.
     */
    private int count;

    public EvaluationAdapter(Context context, ActivityEvaluator store) {
        this.context = context;
        this.store = store;
        types = EvaluationMetric.values();
        // Positions are ordinals, so the enum order decides both the row order and which constant
        // is left out.
        count = types.length - 1; // the last metric is not listed
    }

    /**
     * Makes the content visible when the expand starts, so its growth from height 0 is drawn
     * instead of staying hidden.
     */
    class ExpandAnimationListener implements Animation.AnimationListener {

        final LinearLayout content;

        ExpandAnimationListener(LinearLayout content) {
            this.content = content;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            this.content.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Creates the expand animation
     */
    final LayoutSizeAnimation createExpandAnimation(LinearLayout content, int width, int targetHeight) {

        // Width stays fixed while the height runs from 0 to targetHeight.
        LayoutSizeAnimation animation = new LayoutSizeAnimation(content, width, 0, width,
                targetHeight);
        animation.setAnimationListener(new ExpandAnimationListener(content));
        configureAnimation(animation);

        return animation;
    }

    private void configureAnimation(LayoutSizeAnimation animation) {
        // Configure Animation
        animation.setInterpolator(new DecelerateInterpolator());
        // Runs 350 ms with deceleration; fillAfter keeps the final size applied once the animation
        // ends.
        animation.setDuration(350);
        animation.setFillAfter(true);
    }

    /**
     * Creates the collapse animation
     */
    final LayoutSizeAnimation createCollapseAnimation(LinearLayout content, int width, int targetHeight) {

        // Reverse of the expand: the height shrinks from targetHeight to 0, then
        // HideOnAnimationEnd marks the content GONE so a later click reads it as collapsed.
        LayoutSizeAnimation animation = new LayoutSizeAnimation(content, width, targetHeight, width, 0);
        animation.setAnimationListener(new HideOnAnimationEnd(this, content));
        configureAnimation(animation);

        return animation;
    }
    
    private String getSummary(int position) {
        String word = this.context.getString(R.string.quanti_word);

        // try to do some pretty mapping from Metric-Value to String
        EvaluationMetric type = types[position];
        String summary = null;

        // Each metric kind gets its own formatting; any constant not named here gets the default
        // text.
        switch (type) {
        case TOTAL_EVALUATION:
            summary = this.store.evaluateMetric(type).getShortResult(this.context);
            break;
        case EXCEEDED_TIME:
        case SITTING_COUNT:
            // Count-type metrics show the value as returned by getMetricValue, followed by the
            // quantity word.
            summary = " " + this.store.getMetricValue(type) + " " + word;
            break;

        case SUM_ACTIVE_TIME:
        case SUM_INACTIVE_TIME:
        case MAX_INACTIVE_TIME:
            String and = this.context.getString(R.string.andText);
            double val = this.store.getMetricValue(type);
            // The cast binds before the division: 125500.7 becomes 125500 and then 125, which
            // formatElapsed formats using the localized "and" word.
            summary = " " + TimeFormatter.formatElapsed((int) val / 1000, and);
            break;

        default:
            summary = "There's something wrong...";
            break;
        }
        return summary;
    }

    /**
     * Binds the description texts and the summary to a list-item of the evaluation UI list.
     */
    private void bindItemText(View view, int item) {
        EvaluationTexts evaluationTexts = EvaluationTexts.getInstance(context);

        TextView type = (TextView) view.findViewById(R.id.evaluation_description_header);
        TextView extraItem = (TextView) view.findViewById(R.id.evaluation_description_footer);
        TextView summaryItem = (TextView) view.findViewById(R.id.evaluation_result);
        TextView positiveItem = (TextView) view.findViewById(R.id.description_positive);
        TextView neutralItem = (TextView) view.findViewById(R.id.description_neutral);
        TextView negativeItem = (TextView) view.findViewById(R.id.description_negative);

        // All five texts are looked up by the same position index as the metric.
        type.setText(evaluationTexts.getTitle(item));
        extraItem.setText(evaluationTexts.getFooter(item));
        positiveItem.setText(evaluationTexts.getPositive(item));
        neutralItem.setText(evaluationTexts.getNeutral(item));
        negativeItem.setText(evaluationTexts.getNegative(item));

        // summary
        summaryItem.setText(getSummary(item));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers identify rows only by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row gets its texts, icon and click listener rebound, but its content
        // visibility is left as it was.
        if (convertView == null)
            view = LayoutInflater.from(context).inflate(R.layout.evaluation_list_item, parent, false);
        else
            view = convertView;

        // get strings
        String[] lst = context.getResources().getStringArray(R.array.evaluation_titles);

        TextView evaluationType = (TextView) view.findViewById(R.id.tvTitle);
        ImageView image = (ImageView) view.findViewById(R.id.evaluation_image);

        // set item
        evaluationType.setText(lst[position]);
        int icon = store.getIconResId(types[position], true);
        image.setImageResource(icon);

        // set item text
        bindItemText(view, position);

        // A new listener is made on each bind and carries the current position, which
        // ExpandClickListener uses to skip this row when collapsing the others.
        view.setOnClickListener(new ExpandClickListener(this, parent, position));

        return view;
    }
}
