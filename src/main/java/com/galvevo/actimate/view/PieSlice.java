/*
 * Holds, without setters, one wedge of the chart: its fraction of a day, a start angle on the 330°
 * dial scale taken from the startTime argument, its activity type index, and a filled, antialiased
 * Paint in the given color that PieChart draws it with.
 */
package com.galvevo.actimate.view;

import android.graphics.Paint;

public class PieSlice {
    private int color;
    private float fraction;
    private Paint paint;
    private float startAngle;
    private short type;

    public PieSlice(float fraction, float startTime, int color, short type) {
        this.fraction = fraction;
        this.startAngle = startTime;
        this.color = color;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        this.type = type;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public short getType() {
        return type;
    }

    public float getFraction() {
        return fraction;
    }

    public Paint getPaint() {
        return paint;
    }
}
