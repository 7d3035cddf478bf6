/*
 * Handles a tap on an evaluation row by toggling its content section between expanded and
 * collapsed, using a height animation from EvaluationAdapter and a 90-degree arrow rotation built
 * here. Opening a row also collapses every other child of the list whose content is visible. The
 * content's visibility is the only expand state: animation listeners change it, and each click
 * reads it to pick the direction.
 */
package com.galvevo.actimate.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvevo.actimate.R;
import com.galvevo.actimate.animation.LayoutSizeAnimation;

class ExpandClickListener implements View.OnClickListener {

    final EvaluationAdapter adapter;

    final ViewGroup parent;
    final int position;

    ExpandClickListener(EvaluationAdapter adapter, final ViewGroup parent, int position) {
        this.adapter = adapter;
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LinearLayout content = (LinearLayout) v.findViewById(R.id.ll_evaluation_content);

        // get arrow
        ImageView arrowView = (ImageView) v.findViewById(R.id.evaluation_inflater);

        // measure view dimensions
        int width = parent.getWidth();
        int parentHeight = parent.getHeight();

        // measure expected size
        content.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parentHeight * 2, View.MeasureSpec.AT_MOST));
        int expandHeight = content.getMeasuredHeight();
        int expandWidth = content.getMeasuredWidth();

        RotateAnimation rotationAnimation;
        LayoutSizeAnimation slideAnimation;

        // VISIBLE means expanded, so the arrow turns back from 90 to 0 degrees and the content
        // collapses; otherwise the arrow turns to 90 degrees and the content expands.
        if (content.getVisibility() == LinearLayout.VISIBLE) {
            rotationAnimation = new RotateAnimation(90f, 0f, RotateAnimation.RELATIVE_TO_SELF, .5f,
                    RotateAnimation.RELATIVE_TO_SELF, .5f);
            slideAnimation = adapter.createCollapseAnimation(content, expandWidth, expandHeight);
        } else {
            rotationAnimation = new RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF, .5f,
                    RotateAnimation.RELATIVE_TO_SELF, .5f);
            slideAnimation = adapter.createExpandAnimation(content, expandWidth, expandHeight);
        }
        rotationAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimation.setDuration(300);
        rotationAnimation.setFillAfter(true);
        // Clearing first drops any running or held animation, so a quick second tap starts from a
        // clean state.
        arrowView.clearAnimation();
        arrowView.startAnimation(rotationAnimation);

        content.clearAnimation();
        content.startAnimation(slideAnimation);

        // view is collapsed and will be beeing opened -> collapse others
        if (content.getVisibility() != LinearLayout.VISIBLE) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                // Children are compared by their child index against the tapped row's adapter
                // position.
                if (i != position) {
                    LinearLayout viewToCollapse = (LinearLayout) parent.getChildAt(i).findViewById(
                            R.id.ll_evaluation_content);
                    ImageView viewToAnimate = (ImageView) parent.getChildAt(i).findViewById(
                            R.id.evaluation_inflater);
                    // Only open rows get the reverse arrow turn and a collapse from their current
                    // size; closed rows are just invalidated.
                    if (viewToCollapse.getVisibility() == LinearLayout.VISIBLE) {
                        RotateAnimation arrowRotation = new RotateAnimation(90f, 0f, RotateAnimation.RELATIVE_TO_SELF, .5f,
                                RotateAnimation.RELATIVE_TO_SELF, .5f);
                        arrowRotation.setFillAfter(true);
                        arrowRotation.setDuration(300);

                        viewToAnimate.startAnimation(arrowRotation);
                        // The other items collapse from their own size.
                        viewToCollapse.startAnimation(adapter.createCollapseAnimation(viewToCollapse, viewToCollapse.getWidth(),
                                viewToCollapse.getHeight()));
                    }
                    viewToAnimate.invalidate();
                    viewToCollapse.invalidate();
                }
            }
        }
        // invalidate event view
        v.invalidate();
    }
}
