/*
 * Draws a 24-hour activity dial on a transparent SurfaceView. Each activity becomes a wedge whose
 * start angle comes from its time of day and whose sweep comes from its duration, over a 330° arc
 * with hour ticks, a white center disc and a centered percentage. setData builds per-type totals
 * and slices, refreshValues fills targetValues and displayValues, and drawPie renders from
 * displayValues. When animated, drawPie eases the values toward the targets frame by frame while
 * fading in the text, ticks and icons. layoutPie must run before drawing, since the rectangles,
 * text sizes and bitmaps all derive from the square that fits the view or canvas.
 */
package com.galvevo.actimate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.popup.ActivitySummarizer;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.model.FontManager;
import com.galvevo.actimate.share.CanvasHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PieChart extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Start of the dial in canvas degrees, clockwise from 3 o'clock, so 285 sits 15° right of 12
     * o'clock; with TOTALANGLE 330 the day ends at 615 (255°), leaving a 30° gap at the top.
     */
    private static float OFFSETANGLE = 285;
    private static float TOTALANGLE = 330;

    private final Paint iconPaint = new Paint();
    private final Paint valuePaint = new Paint();
    private final Paint labelPaint = new Paint();
    private final Paint titlePaint = new Paint();
    private final Paint pieCirclePaint = new Paint();
    private final Paint pieShadowPaint = new Paint();

    private final Paint totalAnglePaint = new Paint();
    private final Paint tickPaint = new Paint();
    private final Paint sliceIconPaint  = new Paint();

    /**
     * Bounding square of the whole dial, sized to the smaller of width and height and centered;
     * tick labels reach its edge. pieCircle is that square inset by 6% of its side and holds the
     * wedges.
     */
    private RectF totalAngle;
    private RectF pieCircle;

    private PieSlice[] slices;
    private final float innerCircleRatio = 0.475f; //size percent inside circle cut off
    /**
     * One entry per slice plus a trailing extra entry; displayValues are the fractions actually
     * drawn and are eased toward targetValues while animating.
     */
    private float[] targetValues;
    private float[] displayValues;
    private Bitmap[] iconBitmaps;
    private Bitmap centerIcon;

    // State
    private boolean animating = false;
    /**
     * Time of the previous drawn frame, used by animateStep to measure elapsed milliseconds.
     */
    private long lastFrameTime;
    /**
     * Per-type duration totals from ActivitySummarizer; getPercent reads entries 0 and 2.
     */
    private long [] summary;

    // Config
    private Context context;
    private boolean showSampleData = false;

    public PieChart(Context context) {
        super(context);
        init(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Maps the activity's time of day in the default time zone onto the 330° scale, relative to
     * OFFSETANGLE: 12:00 gives 43,200,000 ms, and 330 × 43,200,000 / 86,400,000 = 165°.
     */
    private float timeToAngle(ActivityEntry activity){
        Calendar c = GregorianCalendar.getInstance();
        c.setTimeInMillis(activity.getStartTime());
        long millis = c.get(Calendar.HOUR_OF_DAY)*1000*60*60 + c.get(Calendar.MINUTE)*1000*60 + c.get(Calendar.SECOND)*1000 + c.get(Calendar.MILLISECOND);
        return (TOTALANGLE*(float)millis)/86400000.0f;
    }

    private Bitmap loadSliceIcon(int index) {
        // Returns null until layoutPie has sized pieCircle, for types whose icon resource id is 0,
        // and in edit mode; a null entry only suppresses that type's icon in drawSlices.
        if (pieCircle == null || ActivityEntry.ICON_RES_IDS[index] == 0){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!isInEditMode()) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), ActivityEntry.ICON_RES_IDS[index], options);
            // Icons are 9% of the pie width, e.g. 45 px for a 500 px pie.
            int sliceIconSize = (int) (pieCircle.width() * 0.09f);
            return Bitmap.createScaledBitmap(icon, sliceIconSize, sliceIconSize, true);
        }
        return null;
    }

    private void layoutPie(int width, int height) {
        // For a 1000×600 view, size is 600 and padding 36, so totalAngle is (200,0,800,600) and
        // pieCircle is (236,36,764,564).
        int size = Math.min(width, height);
        float padding = size * 0.06f;

        totalAngle = new RectF(
            width / 2.0f - size / 2.0f,
            height / 2.0f - size / 2.0f,
            width / 2.0f + size / 2.0f,
            height / 2.0f + size / 2.0f);

        pieCircle = new RectF(
            totalAngle.left + padding,
            totalAngle.top + padding,
            totalAngle.right - padding,
            totalAngle.bottom - padding);

        // Text and stroke sizes scale with size, so the dial keeps its proportions at any
        // resolution.
        iconPaint.setTextSize(size * 0.05f);
        valuePaint.setTextSize(size * 0.12f);
        labelPaint.setTextSize(size * 0.045f);
        titlePaint.setTextSize(size * 0.05f);
        tickPaint.setStrokeWidth(size * 0.005f);
        // The center icon and all slice icons are decoded and scaled again on every call because
        // their size depends on size; layoutPie runs from onLayout, surfaceChanged and twice per
        // drawOnCanvas.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sit_white_big);
        centerIcon = Bitmap.createScaledBitmap(bmp, (int)(size*0.12f), (int)(size*0.12f), true);
        loadIcons();

    }

    private void init(Context context) {

        this.context = context;
        // SurfaceView skips onDraw by default, and onDraw is where the chart is painted.
        setWillNotDraw(false);
        if (!isInEditMode()) setZOrderOnTop(true);
        setFocusable(true);

        pieCirclePaint.setColor(Color.WHITE);
        pieCirclePaint.setAntiAlias(true);

        pieShadowPaint.setColor(0xFF000000);

        tickPaint.setColor(Color.DKGRAY);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Style.STROKE);

        // In the layout editor FontManager is not used, so the paints keep the default typeface.
        if (!isInEditMode()) {
            FontManager fontManager = FontManager.getInstance(context);
            iconPaint.setTypeface(fontManager.typeface);
            valuePaint.setTypeface(fontManager.typeface);
            labelPaint.setTypeface(fontManager.typeface);
            titlePaint.setTypeface(fontManager.typeface);
        }
        final int chartTextColor = this.context.getResources().getColor(R.color.main_piechart_big_text_value);
        final int chartTitleColor = this.context.getResources().getColor(R.color.dark_gray_bg);

        iconPaint.setAntiAlias(true);
        iconPaint.setStyle(Style.FILL);
        iconPaint.setColor(chartTextColor);

        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Style.FILL);
        valuePaint.setColor(chartTextColor);

        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Style.FILL);
        labelPaint.setColor(chartTextColor);

        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Style.FILL);
        titlePaint.setColor(chartTitleColor);

        // Light gray for the background sector that spans the whole day.
        totalAnglePaint.setColor(0xFFDEDEDE);

        // Registers this view as the surface callback, so surfaceChanged passes new sizes to
        // layoutPie.
        refreshCallback();
    }

    private void refreshCallback(){
        SurfaceHolder holder = getHolder(); // 继承自SurfaceView的方法
        if (holder != null) {
            holder.setFormat(PixelFormat.TRANSPARENT); //把当前的画布设置为透明背景，这样就不会覆盖掉底层的view了
            holder.addCallback(this);
        }
    }

    /**
     * Tints the center bitmap with the given paint's color using SRC_ATOP, which keeps the
     * bitmap's shape and replaces its color. It is placed 2.5 value-text heights above center,
     * above the number.
     */
    private void drawCenterIcon(Canvas canvas, Paint valuePaint) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(valuePaint.getColor(), PorterDuff.Mode.SRC_ATOP));
        CanvasHelper.drawBitmapCentered(canvas,
            (int)pieCircle.centerX(),
            (int)(pieCircle.centerY() - valuePaint.getTextSize()*2.5),
            centerIcon, paint);
    }

    private void drawCenterText(Canvas canvas, String text, Paint textPaint) {
        CanvasHelper.drawTextCentered(canvas,
            (int)pieCircle.centerX(),
            (int)pieCircle.centerY(),
            text,
            textPaint);
    }

    /**
     * Unanimated, displayValues copy the targets and the extra entry is zeroed, so the next frame
     * is final. Animated, slice values start at 0 and the extra entry at 1 from allocateValues
     * while its target stays 0. animateStep therefore sees a total change of at least 1, and the
     * fade-in waits until the wedges have nearly settled.
     */
    private void refreshValues(boolean animated){
        PieSlice[] slices = this.slices;
        targetValues = new float[slices.length + 1];
        allocateValues(slices.length);

        if (!animated){
            setPaintsAlpha(255);
            displayValues[slices.length] = 0.0f;
        } else {
            startAnimation();
        }

        for (int i = 0; i < slices.length; i++) {
            targetValues[i] = slices[i].getFraction();
            if (!animated) {
                displayValues[i] = targetValues[i];
            }
        }

        // Resets the frame clock so the first animation step measures from now.
        lastFrameTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * Slices must be set through here so both value arrays are rebuilt at matching lengths, since
     * drawSlices indexes displayValues and targetValues by slice position.
     */
    private void setSlices(PieSlice[] slices, boolean animated) {
        this.slices = slices;
        refreshValues(animated);
    }

    private long[] loadStats(ArrayList<ActivityEntry> activities){
        ActivitySummarizer.processAndStore(this.getContext(), activities);
        long [] stats = ActivitySummarizer.sumDurationPerType(activities);
        // Entries 7 and 8 of the totals are cleared before the array is kept, so
        // sumDurationPerType must return at least nine entries.
        stats[8] = 0;
        stats[7] = 0;
        return stats;
    }

    private void loadIcons(){
        // One bitmap slot per activity type, indexed by type rather than by slice.
        iconBitmaps = new Bitmap[ActivityEntry.getTypeCount()];
        for (int i=0; i<iconBitmaps.length; i++){
            iconBitmaps[i] = loadSliceIcon(i);
        }
    }

    private void allocateValues(int size) {
        // The trailing entry starts at 1.0; refreshValues zeroes it when not animating, and
        // otherwise animateStep eases it toward 0.
        displayValues = new float[size + 1];
        displayValues[size] = 1.0f;
    }


    /**
     * Places the trimmed title two title-text heights below center, under the value.
     */
    private void drawSubtitle(Canvas canvas, String text, Paint textPaint) {
        CanvasHelper.drawTextCentered(canvas,
            (int)pieCircle.centerX(),
            (int)(pieCircle.centerY() + textPaint.getTextSize()*2),
            text.trim(),
            textPaint);
    }

    private PieSlice[] buildSlices(ArrayList<ActivityEntry> activities){
        // The slice array is sized after cleanUp has run on the list.
        ActivitySummarizer.cleanUp(getContext(), activities);
        PieSlice[] slices = new PieSlice[activities.size()];
        for (int i=0; i<activities.size(); i++) {
            float startAngle = timeToAngle(activities.get(i));
            // Fraction of a full day: 3600 s gives 3600 / 86400 ≈ 0.0417, which drawSlices turns
            // into 330 × 0.0417 ≈ 13.75°.
            float sum = activities.get(i).getDurationSeconds() / 86400f;
            slices[i] = new PieSlice(sum, startAngle, ActivityEntry.COLOR_VALUES[activities.get(i).getType()], activities.get(i).getType());
        }
        return slices;
    }

    /**
     * Hides the text, ticks and slice icons; animateStep fades them back in as the wedges settle.
     */
    private void startAnimation() {
        animating = true;
        setPaintsAlpha(0);
    }

    private void drawTicks(Canvas canvas) {
        // Ticks run from 1.5% of the pie width beyond the pie's edge to the same distance inside
        // the outer square. For side S the pie width is 0.88 S, so the radii run from 0.4532 S to
        // 0.4868 S.
        float tickStart = pieCircle.width() / 2 + pieCircle.width() * 0.015f;
        float tickEnd = totalAngle.width() / 2 - pieCircle.width() * 0.015f;
        float angle = (float) Math.toRadians(OFFSETANGLE);
        // 24 hour steps of 330 / 24 = 13.75° each; 25 positions cover both the 0 h and the 24 h
        // ends.
        float angleStep = (float) Math.toRadians(TOTALANGLE/24.0f);

        for (int i = 0; i < 25; i++){
            float cosValue = (float) Math.cos(angle);
            float sinValue = (float) Math.sin(angle);
            float tickStartX = pieCircle.centerX() + tickStart * cosValue;
            float tickStartY = pieCircle.centerY() + tickStart * sinValue;
            float tickEndX = pieCircle.centerX() + tickEnd * cosValue;
            float tickEndY = pieCircle.centerY() + tickEnd * sinValue;
            // Every sixth position (0, 6, 12, 18, 24) gets an hour label instead of a tick, pushed
            // outward for its side of the dial: 0h and 24h up beside the top gap, 06 right at
            // 7.5°, 12 down at 90°, 18 left at 172.5°.
            if (i % 6 == 0) {
                Rect rect = new Rect();
                // All labels are measured on the same two-digit sample, so each is centered the
                // same way.
                labelPaint.getTextBounds("00", 0, "00".length(), rect);
                float offX = 0f;
                float offY = 0f;
                String timeFormat = "%02d";
                switch (i){
                    case 0: case 24: timeFormat = "%02dh"; offY = (float)(-rect.height() / 1.5); break;
                    case 6: offX = rect.width() / 2; break;
                    case 12: offY = (float)(rect.height() / 1.5); break;
                    case 18: offX = (float) (-rect.width() / 1.5); break;
                }
                tickStartX = tickStartX + offX;
                tickStartY = tickStartY + offY;
                // Shifts half the label width left and half its height down to the baseline,
                // centering the label on the shifted start point.
                canvas.drawText(String.format(timeFormat, i), tickStartX - rect.width() / 2, tickStartY + rect.height() / 2, labelPaint);
            } else {
                canvas.drawLine(tickStartX, tickStartY, tickEndX, tickEndY, tickPaint);
            }
            angle += angleStep;
        }
    }

    private void drawOuterArc(Canvas canvas) {
        // Drawn first, so hours without a wedge show gray.
        canvas.drawArc(pieCircle, OFFSETANGLE, TOTALANGLE, true, totalAnglePaint);
    }

    private void drawCenterLabels(Canvas canvas) {
        // %.1f follows the default locale, so the decimal separator may be a comma.
        String ratio = String.format("%.1f", getPercent());
        String title = context.getString(R.string.title_home_screen_percent);

        drawCenterIcon(canvas, iconPaint);
        drawCenterText(canvas, ratio, valuePaint);
        drawSubtitle(canvas, title, titlePaint);
    }

    private void drawSlices(Canvas canvas) {
        PieSlice[] slices = this.slices;
        float currentAngle = OFFSETANGLE;
        int i = 0;
        for (PieSlice slice : slices) {
            // Slice start angles are already on the 330° scale relative to OFFSETANGLE; the sweep
            // comes from the animated fraction, so wedges grow from zero width when animated.
            float startAngle = currentAngle + slice.getStartAngle();
            float sweepAngle = TOTALANGLE * displayValues[i++];
            canvas.drawArc(pieCircle, startAngle, sweepAngle, true, slice.getPaint());
            // Only slices over 4.5% of a day (about 65 minutes, 14.85°) get an icon. iconBitmaps
            // is indexed by type, so the type must be below getTypeCount().
            if(targetValues[i-1]>0.045){
                // The icon center is on the wedge's mid-angle at 40% of the pie width from center,
                // i.e. 80% of its radius, on the ring outside the inner circle.
                float midSliceX = (float) Math.cos(Math.toRadians(startAngle + (sweepAngle /2f)));
                float midSliceY = (float) Math.sin(Math.toRadians(startAngle + (sweepAngle /2f)));
                float iconRadius = pieCircle.width()*0.40f;
                // Icons stay hidden while sliceIconPaint alpha is 0 at the start of an animation.
                if (iconBitmaps[slice.getType()] != null && sliceIconPaint.getAlpha() > 0) {
                    float iconPosX = pieCircle.centerX() + iconRadius * midSliceX;
                    float iconPosY = pieCircle.centerY() + iconRadius * midSliceY;
                    int halfIcon = iconBitmaps[slice.getType()].getWidth() / 2;
                    canvas.drawBitmap(iconBitmaps[slice.getType()], iconPosX - halfIcon, iconPosY - halfIcon, sliceIconPaint);
                }
            }
        }
    }

    private void drawPie(Canvas canvas) {
        // Before the first setData or showSampleData there are no values, so the canvas is filled
        // solid blue instead.
        if (displayValues == null) {
            canvas.drawColor(0xFF0000FF);
            return;
        }

        long currentFrameTime = System.currentTimeMillis();
        // Each animated frame advances the values and requests another draw, which keeps frames
        // coming until animateStep clears animating.
        if (animating) {
            animateStep(currentFrameTime);
            invalidate();
        }

        // Order matters: wedges cover the gray arc, the inner circle covers the wedge centers to
        // leave a ring, and the labels go on top of the circle.
        drawOuterArc(canvas);
        drawSlices(canvas);
        drawTicks(canvas);
        drawInnerCircle(canvas);
        drawCenterLabels(canvas);

        lastFrameTime = currentFrameTime;
    }

    /**
     * Returns summary[2] as a percentage of summary[0] + summary[2]: 3600 and 1800 give 1800 /
     * 5400 × 100 ≈ 33.3. When both are zero, 0/0 gives NaN, which is reported as 0; sample mode
     * always reports 42.
     */
    private float getPercent() {
        float sitting = 0.0f;
        if (showSampleData){
            return 42f;
        }
        else if (summary != null) {
            sitting = summary[2];
            sitting /= summary[0] + sitting;
            sitting *= 100.0f;
        }
        if (Float.isNaN(sitting)){
            sitting = 0.0f;
        }
        return sitting;
    }

    /**
     * Only text, ticks and slice icons fade; the wedges, gray arc and inner circle always draw at
     * their own paint alpha.
     */
    private void setPaintsAlpha(int v) {
        sliceIconPaint.setAlpha(v);
        valuePaint.setAlpha(v);
        tickPaint.setAlpha(v);
        iconPaint.setAlpha(v);
        labelPaint.setAlpha(v);
        titlePaint.setAlpha(v);
    }

    // Call to load simple test data
    public void showSampleData() {
        // Fixed slices whose start angles are already on the dial scale; the flag makes getPercent
        // return 42.
        PieSlice[] slices = new PieSlice[] {
            new PieSlice(0.13f, 0, ActivityEntry.COLOR_VALUES[7], (short) 7),
            new PieSlice(0.01f, 42.9f, ActivityEntry.COLOR_VALUES[2], (short) 2),
            new PieSlice(0.01f, 46.2f, ActivityEntry.COLOR_VALUES[0], (short) 0),
            new PieSlice(0.1f, 49.5f, ActivityEntry.COLOR_VALUES[2], (short) 2),
            new PieSlice(0.1f, 82.5f, ActivityEntry.COLOR_VALUES[0], (short) 0),
            new PieSlice(0.05f, 115.5f, ActivityEntry.COLOR_VALUES[2], (short) 2),
            new PieSlice(0.1f, 132f, ActivityEntry.COLOR_VALUES[0], (short) 0)
        };

        setSlices(slices, true);
        showSampleData = true;
    }

    void animateStep(long currentFrameTime) {
        // Elapsed ms since the previous frame; gaps over 150 ms count as 1 ms so the values don't
        // jump.
        int animPeriod = ((int) (currentFrameTime - lastFrameTime));
        if (animPeriod > 150) animPeriod = 1;

        // Each ms moves the values 0.5% of the remaining distance, so a 16 ms frame gives 0.08, an
        // exponential ease. With the 150 ms cap the fraction is at most 0.75.
        float animFraction = (float) animPeriod * 0.005f;
        if (animFraction > 1.0f)
            animFraction = 1.0f;
        float oldWeight = 1 - animFraction;

        float totalChange = 0.0f;
        for (int i = 0; i < displayValues.length; i++) {
            // totalChange is summed before the update, over every entry including the trailing
            // one.
            totalChange += Math.abs(targetValues[i] - displayValues[i]);
            displayValues[i] = targetValues[i] * animFraction + displayValues[i] * oldWeight;
        }
        // The fade maps totalChange linearly from 0.15 down to 0.01 onto alpha 0 up to 255, so
        // 0.08 gives about 127. Values under 0.01 would exceed 255, hence the clamp; alpha is only
        // set while it is below full.
        if (totalChange < 0.15f) {
            if (sliceIconPaint.getAlpha() < 255) {
                float mulalpha = (255 * (1 - (totalChange - 0.01f) / 0.14f));
                int newAlpha = (int) mulalpha;
                if (newAlpha > 255)
                    newAlpha = 255;
                setPaintsAlpha(newAlpha);
            }
        }

        // Once nearly settled, the display snaps to the target. Both fields then refer to the same
        // array until refreshValues allocates new ones.
        if (totalChange < 0.01f) {
            displayValues = targetValues;
            animating = false;
            setPaintsAlpha(0xFF);
        }
    }

    void drawInnerCircle(Canvas canvas) {
        // The radius is 0.2375 of the pie width, i.e. 47.5% of its radius, so wedges show as a
        // ring outside it.
        canvas.drawCircle(pieCircle.centerX(), pieCircle.centerY(), pieCircle.width() * 0.2375f, pieCirclePaint);
    }

    public void setData(ArrayList<ActivityEntry> activities, boolean animated){
        // Does nothing in the layout editor, leaving displayValues null.
        if (isInEditMode()) return;
        summary = loadStats(activities);
        setSlices(buildSlices(activities), animated);
    }

    public void drawOnCanvas(Canvas canvas){
        // Lays out for the target canvas, which may differ in size, draws one frame, then lays out
        // again for the view's own size so on-screen drawing is unaffected. drawPie may also
        // advance a running animation here.
        layoutPie(canvas.getWidth(), canvas.getHeight());
        drawPie(canvas);
        layoutPie(this.getWidth(), this.getHeight());
    }

    // --------------------------------------------------------------------
    // Overrides
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // New surface sizes go straight into layoutPie.
        layoutPie(width, height);
        invalidate(); // 刷新
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPie(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout runs before super, and the invalidate makes the next onDraw use the new size.
        layoutPie(right - left, bottom - top);
        super.onLayout(changed, left, top, right, bottom);
        invalidate();
    }
}
