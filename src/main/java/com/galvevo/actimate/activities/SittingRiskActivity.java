/*
 * Shows a list of sitting-risk categories and their text, supplied by an adapter over two
 * string-array resources, framed by a header and a footer view, with the home button enabled.
 */
package com.galvevo.actimate.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.adapter.WikiAdapter;

public class SittingRiskActivity extends ActionBarActivity {
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sitting_risk);

		ListView sittingRiskList = (ListView) findViewById(R.id.sittingRiskList);
		WikiAdapter wiki = new WikiAdapter(this, R.array.SittingRiskCategories,
								     R.array.SittingRiskContent);

	    
	    // Header and footer are added before setAdapter, because on older platform versions
	    // ListView accepts header views only before an adapter is set.
	    LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.header_sittingrisk, null);
	    sittingRiskList.addHeaderView(view);
	    
	    view = inflater.inflate(R.layout.footer_sittingrisk, null);
	    sittingRiskList.addFooterView(view);
	    
	    
		sittingRiskList.setAdapter(wiki);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
