/*
 * Shows the preference screen built from XML and reacts to edits while it is listening. A change
 * of notification tone refreshes that entry's summary with the tone's title, and a change of
 * night-time start or end reloads user settings and reschedules the daily service timing. On pause
 * it clears the in-night-time flag, reloads settings and rechecks the companion service.
 */
package com.galvevo.actimate.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.galvevo.actimate.R;
import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.service.ServiceAutoStarter;
import com.galvevo.actimate.net.Logger;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Static so the static updateToneSummary can reach it; reassigned on each onCreate, so it
	 * refers to the most recently created screen.
	 */
	private static Preference toneSummaryPreference;
	private SharedPreferences prefs;
	private Context context;
	
	/**
	 * Looks up the ringtone for the stored tone URI, defaulting to the system notification sound,
	 * and shows its title as the summary. Any exception in the lookup is logged and the summary is
	 * left unchanged.
	 */
	private static void updateToneSummary(Context context, SharedPreferences prefs) {
		
		try {
			String ringtoneTitle = RingtoneManager.getRingtone(
					context,
					Uri.parse(prefs.getString("pref_key_goals_sound_tone",
							"content://settings/system/notification_sound"))).getTitle(context);

			toneSummaryPreference.setSummary(ringtoneTitle);
		} catch (Exception e) {
			Logger.logException(e);
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// The platform action bar exists from HONEYCOMB on; older versions skip the home button
		// setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		
		
		context = this;
		prefs = getPreferenceScreen().getSharedPreferences();
		toneSummaryPreference = getPreferenceScreen().findPreference("pref_key_goals_sound_tone");
		updateToneSummary(this, prefs);
		
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		UserSettings appPrefs = UserSettings.getInstance(getApplicationContext());
		// Clears the in-night-time flag and reloads settings so that edits take effect, then
		// checks the companion service against the new values.
		appPrefs.setInNightTime(false);
		appPrefs.loadPreferences();
		
		ServiceAutoStarter.checkCompanionExecution(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered again here because onStop unregisters it; changes made between onStop and the
		// next onResume are not reported.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		System.out.println(key);

		if (key.equals("pref_key_goals_sound_tone")) {
			updateToneSummary(context, sharedPreferences);
		} else if (key.equals("pref_key_night_time_start")
				|| key.equals("pref_key_night_time_end")) {
			// update service timing when night time is updated; the settings hold the old
			// times until they are reloaded
			UserSettings.getInstance(context).loadPreferences();
			ServiceAutoStarter.scheduleDaily(context);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
}
