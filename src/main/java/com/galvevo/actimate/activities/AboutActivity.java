/*
 * Builds the about screen from its layout, fills the version line from the package manager's
 * record of this app, and makes the action bar's home button close the screen.
 */
package com.galvevo.actimate.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.net.Logger;

/**
 * Shows the app's name, its version and a line about it.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Shown as name.code, like the version line of the drawer.
		String app_ver = "not set";
		// If the lookup fails, the line keeps "not set" and the exception goes to the logger, so
		// the screen still opens.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName "1.2" with versionCode 7 gives "1.2.7".
			app_ver = packageInfo.versionName + "." + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
		}
		TextView versionView = (TextView) findViewById(R.id.about_version);
		versionView.setText("ver.: " + app_ver);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This id arrives only because the up button was enabled in onCreate; finishing returns to
		// the screen below on the back stack.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
