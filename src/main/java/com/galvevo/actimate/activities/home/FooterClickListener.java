package com.galvevo.actimate.activities.home;

import android.content.Intent;
import android.view.View;

import com.galvevo.actimate.activities.EvaluationActivity;

class FooterClickListener implements View.OnClickListener {
    final HomeScreenFragment homeScreen;

    FooterClickListener(HomeScreenFragment homeScreen) {
        this.homeScreen = homeScreen;
    }

    @Override
    public void onClick(View v) {
        // The intent is built from the fragment's application context and handed to the fragment's
        // startActivity().
        Intent evaluationIntent = new Intent(homeScreen.context, EvaluationActivity.class);
        homeScreen.startActivity(evaluationIntent);
    }
}
