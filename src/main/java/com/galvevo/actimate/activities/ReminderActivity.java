/*
 * Edits activity reminder settings: an interval, a start time and an end time shown in a list,
 * plus an on and off switch. The items are loaded from user settings in onCreate and written back
 * only when leaving through back or the home button, and only if reminders are enabled. When night
 * time is in use and the reminder hours do not fit the gap between nights, the chosen hours are
 * not applied; the interval is saved, the window is set to that gap, and result code 1 goes to the
 * caller.
 */
package com.galvevo.actimate.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.galvevo.actimate.R;
import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.adapter.ReminderAdapter;
import com.galvevo.actimate.model.reminder.DurationSetting;
import com.galvevo.actimate.model.reminder.EndTimeReminderItem;
import com.galvevo.actimate.model.reminder.ReminderItem;
import com.galvevo.actimate.model.reminder.StartTimeReminderItem;

import java.util.ArrayList;
import java.util.Iterator;

public class ReminderActivity extends ActionBarActivity {
	
	/**
	 * Static, so its value outlives this activity and is shared by every instance; onCreate seeds
	 * it from the saved setting.
	 */
	static boolean reminderEnabled = false;

	ListView reminderList;
	UserSettings appPrefs;
	
	/**
	 * Holds the three items built by loadReminders in the order interval, start, end; the same
	 * list goes to the adapter and is read again on exit.
	 */
	private ArrayList reminders;
	
	public static boolean isReminderEnabled() {
		return reminderEnabled;
	}
		
	private void applyAndExit() {
		// apply settings if reminder is enabled
		if (reminderEnabled) {

			if (!appPrefs.isUseNightTime()) {
				applyReminders();
			} else if (hasReminderGap()) {
				applyReminders();
			} else {
				saveReminders();
				
				Intent data = new Intent();
				setResult(1, data);
			}
		}
	}
	
	/**
	 * True when the reminder window fits between night end and night start: start plus 1 must be
	 * at or after night end, and end minus 1 at or before night start. With night start 1320 and
	 * night end 420, a start of 480 and end of 1260 give 481 >= 420 and 1259 <= 1320, so true; a
	 * start of 300 gives 301 < 420, so false. A missing item leaves its bound at 0.
	 */
	private boolean hasReminderGap() {
		
		long nightStart = appPrefs.getNightTimeStart();
		long nightEnd = appPrefs.getNightTimeEnd();
	
		long reminderStart = 0;
		long reminderEnd = 0;

		// check if the reminder hours have gap
		for (Iterator iterator = reminders.iterator(); iterator.hasNext();) {
			ReminderItem reminder = (ReminderItem) iterator.next();

			if (reminder instanceof StartTimeReminderItem)
				reminderStart = ((StartTimeReminderItem) reminder).getTime() + 1;
			else if (reminder instanceof EndTimeReminderItem)
				reminderEnd = ((EndTimeReminderItem) reminder).getTime() - 1;
		}

		return (reminderStart >= nightEnd && reminderEnd <= nightStart);
	}

	private void saveReminders() {
		for (Iterator iterator = reminders.iterator(); iterator.hasNext();) {
			ReminderItem reminder = (ReminderItem) iterator.next();

			if (reminder instanceof DurationSetting) {
				appPrefs.setReminderInterval(((DurationSetting) reminder).getInterval());
			} 
		}
		// The window becomes the day part between nights: it starts when night ends and ends when
		// night starts.
		appPrefs.setReminderEnd(appPrefs.getNightTimeStart());
		appPrefs.setReminderStart(appPrefs.getNightTimeEnd());
	}
	
	/**
	 * Writes every item back to settings, keeping the chosen start and end as they are.
	 */
	private void applyReminders() {

		for (Iterator iterator = reminders.iterator(); iterator.hasNext();) {
			ReminderItem reminder = (ReminderItem) iterator.next();

			if (reminder instanceof DurationSetting) {
				appPrefs.setReminderInterval(((DurationSetting) reminder).getInterval());
			} else if (reminder instanceof StartTimeReminderItem)
				appPrefs.setReminderStart(((StartTimeReminderItem) reminder)
						.getTime());
			else if (reminder instanceof EndTimeReminderItem) {
				appPrefs.setReminderEnd(((EndTimeReminderItem) reminder).getTime());
			}
		}
	}
	
	private void loadReminders() {
		reminders = new ArrayList<ReminderItem>(3);
		
		DurationSetting interval = new DurationSetting(
				appPrefs.getReminderIntervalIndex());
		reminders.add(interval);

		StartTimeReminderItem start = new StartTimeReminderItem(appPrefs.getReminderStart());
		reminders.add(start);
		
		EndTimeReminderItem end = new EndTimeReminderItem(appPrefs.getReminderEnd()); 
		reminders.add(end);
	}
	
	@Override
	public void onBackPressed() {

		// Settings are applied before the superclass finishes the activity, so any setResult in
		// applyAndExit reaches the caller.
		applyAndExit();
		super.onBackPressed();
	}

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reminder);

		appPrefs = UserSettings.getInstance(getApplicationContext());
		
		loadReminders();
		
		reminderList = (ListView) findViewById(R.id.reminderItems);
		ReminderAdapter adapter = new ReminderAdapter(this, reminders);
		reminderList.setAdapter(adapter);

		CompoundButton reminderSwitch;

		// Above ICE_CREAM_SANDWICH the view is cast to Switch, otherwise to CheckBox; both are
		// CompoundButtons, so the rest of the code treats them alike.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			reminderSwitch = (Switch) findViewById(R.id.moveReminderCheckBox);
		} else {
			reminderSwitch = (CheckBox) findViewById(R.id.moveReminderCheckBox);
		}
		
		reminderSwitch.setChecked(appPrefs.isActivityReminder());
		reminderEnabled = reminderSwitch.isChecked();
		reminderSwitch.setOnCheckedChangeListener(new ReminderCheckListener(
				this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {
		
		case android.R.id.home: 	
			// Home goes through the same apply path as the back button.
			onBackPressed();
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Opens SettingsActivity with a category extra naming the goals-and-reminders preference key.
	 */
	public void openNotificationSettings(View v) {
		Intent i = new Intent(getApplicationContext(),
				SettingsActivity.class);
		i.putExtra("category", "pref_key_goals_and_reminders");
		startActivity(i);
	}
}
