/*
 * Builds one tutorial page from the "slide" index that the pager adapter puts in its arguments:
 * the matching layout is inflated, the first page's pie chart gets sample data, and the body font
 * is applied to whichever of the listed text views the layout has. The font lookup uses the
 * application context stored in onCreate, which the fragment lifecycle runs before onCreateView.
 */
package com.galvevo.actimate.activities.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.model.FontManager;
import com.galvevo.actimate.view.PieChart;

public class TutorialSlideFragment extends Fragment {
    private Context context;					// context of this fragment


    /**
     * Ordered by slide index 0 to 4; its length has to cover every position the pager adapter can
     * request.
     */
    private int[] slideLayouts = {R.layout.fragment_tutorial_welcome,
            R.layout.fragment_tutorial_where_to_place_phone,
            R.layout.fragment_tutorial_apptracking,
            R.layout.fragment_tutorial_privacy,
            R.layout.fragment_tutorial_end};

	/**
	 * Not every layout has all three views, so findViewById may return null and those ids are
	 * skipped.
	 */
	private int[] textIds = {R.id.tvTitle, R.id.tvText2, R.id.tvSwipe};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page = getArguments().getInt("slide");
        View view = inflater.inflate( slideLayouts[page], container, false); // inflate rootView

        // small exception: show example graph on first page!
        if (page == 0) {
            ((PieChart) view.findViewById(R.id.tutorial_piechart_view)).showSampleData();
        }

        for (int id : textIds) {
            final TextView txtView = (TextView) view.findViewById(id);
            if (txtView != null) {
                txtView.setTypeface(FontManager.getInstance(context).bodyFont);
            }
        }

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until onCreate() runs, context is null, and the font lookup in onCreateView depends on it.
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
