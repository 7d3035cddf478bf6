/*
 * A TextView whose every constructor sets its text color to the app's dark gray color resource
 * after super has run, so that color overrides any color from XML attributes or style; in the
 * layout editor the color is left unchanged.
 */
package com.galvevo.actimate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvevo.actimate.R;

public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
        applyTextColor(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor(context);
    }

    private void applyTextColor(Context context){
        if (!isInEditMode()){
            setTextColor(context.getResources().getColor(R.color.text_dark_gray));
        }
    }
}
