package com.galvevo.actimate.activities.home;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.model.FontManager;
import com.galvevo.actimate.model.evaluation.EvaluationMetric;
import com.galvevo.actimate.evaluation.ActivityEvaluator;
import com.galvevo.actimate.popup.TimeFormatter;
import com.galvevo.actimate.power.listener.ResetListener;
import com.galvevo.actimate.power.listener.TimeChangeListener;
import com.galvevo.actimate.evaluation.EvaluationRepository;
import com.galvevo.actimate.share.CalendarUtil;
import com.galvevo.actimate.share.DelayedCallback;
import com.galvevo.actimate.view.PieChart;

import java.util.ArrayList;

/**
 * HomeScreen Fragment shows main usage of the app:
 * <li> current large pie chart of the daily duration of sitting/ active periods </li>
 * <li> header to get an overview on todays 'live' data and to navigate between different usgae detailsr</li>
 * <p/>
 * <p/>
 * Description: This fragment is the main part of the home screen layout. It fills the space between the footer and
 * the header. The main functional components are: - piechart to visualize daily usage - header, to easy access
 * 'live' data and switch between different detail views - periodical refresh of the data with the according updating
 * piechart view
 */
public class HomeScreenFragment extends Fragment {
    Context context;                        // context of this fragment
    private PieChart pieChart;                // pie chart view
    private TextView currentStateText;        // keeps current state text
    private TextView currentTimeText;        // keeps current state elapsed time
    private ImageView currentStateIcon;        // keeps current state icon
    private LinearLayout currentActivityHeader, sittingTrackingHeader; // current state of header
    private TextView sumSittingTimeText, sumTrackingTimeText;    // current sum time texts
    private TextView evaluationShortResult;            // short evaluation result of today
    private ImageView evaluationIcon;
    /**
     * Null while no callback is scheduled. onPause() cancels and clears it, and onResume() creates
     * a new one.
     */
    DelayedCallback timer = null;            // keeps delayed callback
    private long sittingTimeTotal, trackingTimeTotal;    // total sitting time
    /**
     * True only when the repository's date is today. It gates timer ticks, header taps and the
     * header toggle on refresh.
     */
    boolean tracking = false; // is tracking started
    private boolean currentActive = false; // current state (active/inactive)
    /**
     * Set before each fade and cleared by ShowAnimationListener when the fade-in ends. Header taps
     * and refresh toggles are ignored while it is true.
     */
    boolean animating = false;
    private View rootView;                        // inflated view ist stored for later use
    private boolean firstResume = true;            // boolean indicating if this is the first execution of onResume
    private FontManager fonts;
    /**
     * In milliseconds. Reloaded from the current entry on each refresh and advanced by 1000 on
     * each timer tick in between.
     */
    long currentStateTime;                // elapsed time of the current state

    /**
     * Static, so every instance shares the mode and it outlives the fragment instance.
     */
    private static DisplayMode displayMode = DisplayMode.CURRENT_ACTIVITY;  // current display mode

    private TimeChangeListener stateListener;        // listener for state changes
    final ResetListener timerListener = new TimerTickListener(this);    // listener for timer ticks

    // attach views to this rootView variable
    private void findHeaderViews() {

        // Does nothing until onCreateView has inflated rootView.
        if (rootView != null) {
            currentStateText = (TextView) rootView.findViewById(R.id.header_current_state);
            currentTimeText = (TextView) rootView.findViewById(R.id.header_current_time);
            currentStateIcon = (ImageView) rootView.findViewById(R.id.header_current_icon);
            sumSittingTimeText = (TextView) rootView.findViewById(R.id.header_sum_sitting_time);
            sumTrackingTimeText = (TextView) rootView.findViewById(R.id.header_sum_tracking_time);
        }
    }

    /**
     * Toggles current display mode (current state/ sitting time)
     */
    final void toggleDisplayMode() {
        setDisplayMode(HomeScreenFragment.displayMode == DisplayMode.CURRENT_ACTIVITY ?
                DisplayMode.SUM_SITTING_TIME :
                DisplayMode.CURRENT_ACTIVITY);
    }

    /**
     * Updates header views
     */
    final void updateHeader() {
        // current time duration, current time state text, duration background color and state icon
        int cStateIcon = (currentActive ? R.drawable.img_active_blue : R.drawable.img_inactive_red);
        int cStateColor = (currentActive ? R.color.current_is_active : R.color.current_is_inactive);
        int cState = (currentActive ? R.string.title_active : R.string.title_inactive);

        currentTimeText.setText(formatDuration(currentStateTime, true));
        currentStateText.setText(context.getString(cState));
        currentStateText.setTextColor(context.getResources().getColor(cStateColor));
        currentStateIcon.setImageResource(cStateIcon);

        // minor duration decisions and text
        sumTrackingTimeText.setText(formatDuration(trackingTimeTotal, false));
        sumSittingTimeText.setText(formatDuration(sittingTimeTotal, false));
        sumSittingTimeText.setTextColor(getResources().getColor(R.color.current_is_inactive));
    }

    /**
     * Input is in milliseconds. Example: 3,725,000 gives hours 1, minutes 2, seconds 5. Hours wrap
     * at 24, so 25 hours shows as 1h.
     */
    private SpannableString formatDuration(long duration, boolean includeSeconds) {
        int hours = (int) (duration / 1000 / 60 / 60) % 24;
        int minutes = (int) (duration / 1000 / 60) % 60;
        int seconds = (int) (duration / 1000) % 60;

        ArrayList<SpannableString> timeStrings = new ArrayList<>();

        // With seconds, the hour unit is dropped when it is 0. Without seconds, hours always
        // appear, even as 0h.
        if (includeSeconds) {
            if (hours != 0) {
                timeStrings.add(TimeFormatter.styleUnitSpan(hours, "h"));
                timeStrings.add(TimeFormatter.styleUnitSpan(minutes, "m"));
                timeStrings.add(TimeFormatter.styleUnitSpan(seconds, "s"));
                return TimeFormatter.concatSpans(timeStrings);
            } else {
                timeStrings.add(TimeFormatter.styleUnitSpan(minutes, "m"));
                timeStrings.add(TimeFormatter.styleUnitSpan(seconds, "s"));
                return TimeFormatter.concatSpans(timeStrings);
            }
        } else {
            timeStrings.add(TimeFormatter.styleUnitSpan(hours, "h"));
            timeStrings.add(TimeFormatter.styleUnitSpan(minutes, "m"));
            return TimeFormatter.concatSpans(timeStrings);
        }
    }

    /**
     * linear layout animation
     *
     * @param ll : linear layout
     */
    void fadeIn(LinearLayout ll) {
        // animation
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Both fades last 350 ms, so a full header switch takes about 700 ms.
        fadeInAnimation.setDuration(350);
        fadeInAnimation.setAnimationListener(new ShowAnimationListener(this, ll)); // animation listener
        // run Animation
        ll.clearAnimation();
        ll.setAnimation(fadeInAnimation);
    }

    /**
     * Hides first linear layout then set set visible
     *
     * @param toHide   linear layout
     * @param toReveal linear layout
     */
    private void fadeOutThenShow(LinearLayout toHide, LinearLayout toReveal) {
        // animation
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(350);
        fadeOutAnimation.setFillAfter(true);                 // keep final alpha after animation
        // The listener sets toHide to GONE and fades in toReveal when the fade ends.
        fadeOutAnimation.setAnimationListener(new HideAnimationListener(this, toHide, toReveal));

        // run Animation
        toHide.clearAnimation();
        toHide.setAnimation(fadeOutAnimation);
    }

    /**
     * Changes display mode (with animation)
     *
     * @param displayMode : Enum DisplayMode (current activity or sum sitting time)
     */
    private void setDisplayMode(DisplayMode displayMode) {
        // Set before the fade so taps during the switch are ignored; ShowAnimationListener clears
        // it.
        this.animating = true;
        HomeScreenFragment.displayMode = displayMode;
        updateHeader();

        if (tracking) {
            if (HomeScreenFragment.displayMode == DisplayMode.SUM_SITTING_TIME) {
                fadeOutThenShow(currentActivityHeader, sittingTrackingHeader);
            } else {
                fadeOutThenShow(sittingTrackingHeader, currentActivityHeader);
            }
        } else {
            // When not tracking, the sitting header is revealed whatever mode was requested.
            fadeOutThenShow(currentActivityHeader, sittingTrackingHeader);
        }
    }

    /**
     * Refresh content
     */
    void refresh(boolean firstResume) {

        // restart delayed callback to keep timers running
        EvaluationRepository evalRepo = EvaluationRepository.getInstance(context);

        // get simple tracking vars
        tracking = CalendarUtil.isToday(evalRepo.getDate());

        if (tracking) {
            if (timer == null) {
                timer = new DelayedCallback();
                timer.scheduleCallback(1000, timerListener);
            } else {
                // Cancelling and rescheduling restarts the one-second countdown from this refresh
                // instead of adding a second callback.
                timer.cancel();
                timer.scheduleCallback(1000, timerListener);
            }
        }

        ArrayList<ActivityEntry> entries = evalRepo.getStats();
        ActivityEntry currentEntry = evalRepo.getCurrentActivity();
        ActivityEvaluator evaluator = evalRepo.getEvaluator();

        evaluationShortResult.setText(evaluator.getShortResult(context));
        evaluationShortResult.setTextColor(getResources().getColor(evaluator.getColorResId(evaluator.evaluate())));

        evaluationIcon.setImageResource(evaluator.getIconResId(EvaluationMetric.TOTAL_EVALUATION, true));

        // get advanced tracking vars from evaluator
        sittingTimeTotal = evaluator.getMetricValue(EvaluationMetric.SUM_INACTIVE_TIME);
        // Example: 5,400 s becomes 5,400,000 ms, the unit formatDuration expects.
        trackingTimeTotal = evaluator.getTotalTimeSeconds() * 1000;  // convert seconds to milliseconds

        // get current state vars from entry
        if (entries != null && currentEntry != null) {
            currentActive = currentEntry.isActive();
            currentStateTime = currentEntry.getElapsedTime();
        }

        // update stats
        updateHeader();

        // First refresh while tracking shows the current-activity header. Not tracking always
        // shows the sitting header. Every later refresh while tracking and idle flips the mode.
        if ((firstResume) && tracking && !animating) {
            animating = true;

            // show current activity mode
            displayMode = DisplayMode.CURRENT_ACTIVITY;

            // The other header is hidden at once; only the target fades in.
            sittingTrackingHeader.setVisibility(View.INVISIBLE);
            fadeIn(currentActivityHeader);
        } else if (!tracking) {
            // Unlike the first branch, this one does not check animating, so it restarts the
            // sitting header's fade even mid-animation.
            animating = true;

            // show sitting time mode
            displayMode = DisplayMode.SUM_SITTING_TIME;

            currentActivityHeader.setVisibility(View.INVISIBLE);
            fadeIn(sittingTrackingHeader);
        } else if (tracking && !animating && !firstResume) {
            // switch between states
            toggleDisplayMode();
        }

        // draw on piechart
        pieChart.setData(entries, firstResume);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_screen, container, false);                // inflate rootView
        stateListener = new HomeScreenStateListener(this);                  // init state listener

        // open evaluation screen upon click on footer
        rootView.findViewById(R.id.ll_footer).setOnClickListener(new FooterClickListener(this));

        // header click listener
        rootView.findViewById(R.id.home_screen_header).setOnClickListener(new HeaderClickListener(this));

        // get piechart view object
        pieChart = (PieChart) rootView.findViewById(R.id.pie_chart_view);

        // get font manager to update style of views
        fonts = FontManager.getInstance(context);

        // linear layouts with views
        currentActivityHeader = (LinearLayout) rootView.findViewById(R.id.header_current_activity);
        sittingTrackingHeader = (LinearLayout) rootView.findViewById(R.id.header_sitting_tracking_time);

        // get footer views
        evaluationShortResult = (TextView) rootView.findViewById(R.id.evaluation_short_result);
        evaluationIcon = (ImageView) rootView.findViewById(R.id.evaluation_icon);

        // apply the title font to the large textview of the footer
        evaluationShortResult.setTypeface(fonts.titleFont);

        // attach header views to variables
        findHeaderViews();

        return rootView;
    }

    /**
     * Does nothing before onCreateView has found the pie chart.
     */
    public void draw(Canvas canvas) {
        if (pieChart != null) {
            pieChart.drawOnCanvas(canvas);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application context, so the fields and repository lookups hold no reference to
        // the hosting activity.
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstResume is true only for the first onResume() call on this instance. It is cleared after
        // the refresh, so later calls toggle instead of fading in.
        refresh(firstResume);
        firstResume = false;

        EvaluationRepository evalRepo = EvaluationRepository.getInstance(context);
        evalRepo.addListener(stateListener);

        // Refresh already scheduled the timer when tracking. This creates one otherwise, and its
        // first tick then stops because tracking is false.
        if (timer == null) {
            timer = new DelayedCallback();
            timer.scheduleCallback(1000, timerListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EvaluationRepository evalRepo = EvaluationRepository.getInstance(context);
        // Paired with onResume(): removes the repository callback and stops ticks until onResume()
        // runs again.
        evalRepo.removeListener(stateListener);

        if (timer != null) {
            timer.cancel();
            // Reset to null so the next onResume() schedules a fresh timer.
            timer = null;
        }
    }

}
