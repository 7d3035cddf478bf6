/*
 * Shows the help screen: a list of expandable entries whose titles and bodies come from two
 * parallel string arrays, plus a way to launch the tutorial.
 */
package com.galvevo.actimate.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.adapter.WikiAdapter;

public class HelpActivity extends ActionBarActivity {
	/**
	 * Its public signature with a single View matches the form Android needs for a layout onClick
	 * handler; it opens TutorialActivity using the clicked view's context.
	 */
	public void startTutorial(View view) {
		Intent intent = new Intent(view.getContext(), TutorialActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		// init for the help directory
		ListView wikiLV = (ListView) findViewById(R.id.lv_help);
		// The two arrays are read by index, so HelpContent needs at least as many entries as
		// HelpCategories.
		WikiAdapter adapter = new WikiAdapter(this, 
				R.array.HelpCategories, 
				R.array.HelpContent);
		wikiLV.setAdapter(adapter);		
	}
}
