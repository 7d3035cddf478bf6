/*
 * Hosts the main screen: a fragment area, a day header with previous and next arrows, a navigation
 * drawer and a share action. On create it copies two raw resources into app storage, shows the
 * home fragment, runs the first-run prompts, loads shared typefaces and builds the drawer. Day
 * selection goes through the evaluation repository: the arrow handlers and onResume call
 * selectDay, and the date listener registered with the repository forwards onTime into updateDate,
 * which redraws the header and enables or disables the arrows. The listener is registered only
 * between onResume and onPause.
 */
package com.galvevo.actimate.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.activities.home.HomeScreenFragment;
import com.galvevo.actimate.adapter.DrawerAdapter;
import com.galvevo.actimate.data.watchdog.WatchdogDataSource;
import com.galvevo.actimate.evaluation.EvaluationRepository;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.model.DrawerItem;
import com.galvevo.actimate.popup.PopupDialogs;
import com.galvevo.actimate.power.listener.TimeChangeListener;
import com.galvevo.actimate.service.ServiceAutoStarter;
import com.galvevo.actimate.share.CalendarUtil;
import com.galvevo.actimate.share.ResourceCopier;
import com.galvevo.actimate.share.ShareImage;
import com.galvevo.actimate.net.Logger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class MainActivity extends ActionBarActivity {

	private  TextView dateView;
	/**
	 * Day shown in the header, set by updateDate; the arrow handlers step from it and onResume
	 * reselects it.
	 */
	private  Calendar currentDate;
	private  TimeChangeListener dateListener;
	/**
	 * Start time of the earliest stored event, loaded lazily by isBeforeFirstDay; 0 means not
	 * loaded yet, so the data source is read at most once per activity instance.
	 */
	private  long firstDataTimeMillis;
	private  Fragment currentFragment;
	private  ActionBarDrawerToggle drawerToggle;
	/**
	 * Class of the fragment in the holder; showFragment compares against it so a request for the
	 * same class does not replace the fragment.
	 */
	Class currentFragmentClass;
	DrawerLayout drawerLayout; // brought to front by the drawer toggle
	/**
	 * Shared typefaces assigned in onCreate; they stay null until the first MainActivity has been
	 * created.
	 */
	public static Typeface fontFreeUniversal;
	public static Typeface fontSquadaOne;
	public static Typeface fontSansGuilt;
	public static Typeface fontRobotoLight;
	
	

	/**
	 * Clears the toggled flag, then opens the tutorial on first use or else shows the health-care
	 * prompt when popups are enabled. The rating prompt is considered last, only if the app is
	 * unrated and the toggled flag is still false; because the flag was just cleared, that check
	 * fails only if something called in between sets it again.
	 */
	private void checkFirstRun() {
		
		final UserSettings appPrefs = UserSettings.getInstance(this);
		appPrefs.setToggled(false);
		
		if (!appPrefs.isTutorialSeen()) {
			Intent firstActions = new Intent(this, TutorialActivity.class);
			startActivity(firstActions);
		} else if (appPrefs.isPopupsEnabled()) {
			PopupDialogs.promptHealthCareIfDue(this);
		}
		
		if (!appPrefs.isAppRated() && !appPrefs.isToggled()) {
			PopupDialogs.promptRatingIfDue(this);			
		}
	}

	/**
	 * Replaces the holder's fragment with a new instance made by the class's no-argument
	 * constructor; a class equal to the current one is ignored. If instantiation fails, the stack
	 * trace is printed and currentFragment and currentFragmentClass keep their old values, so a
	 * later call can try again.
	 */
	void showFragment(Class targetFragment) {
		if (currentFragmentClass != targetFragment) {
			try {
				currentFragment = (Fragment) targetFragment.newInstance();
			
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragmentHolder, currentFragment);
				transaction.commit();
				currentFragmentClass = targetFragment;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares start-of-day values, so any time on the first recorded day counts as not before it.
	 * For a first event at 14:00 on the 5th, a day of the 4th at 23:59 gives true and the 5th at
	 * 00:00 gives false.
	 */
	private boolean isBeforeFirstDay(Calendar day) {
		if (firstDataTimeMillis == 0) {

			WatchdogDataSource dataSource = new WatchdogDataSource(
					getApplicationContext());

			dataSource.open();
			ActivityEntry firstEvent = dataSource.getFirstEvent();
			dataSource.close();

			if (firstEvent != null) {
				firstDataTimeMillis = firstEvent.getStartTime();
			} else {
				// With no stored events now becomes the first day; the cached value is then
				// non-zero, so the data source is not queried again while this instance lives and
				// backward navigation stops at today.
				firstDataTimeMillis = System.currentTimeMillis();
			}
		}

		Calendar firstEventTime = Calendar.getInstance();
		firstEventTime.setTimeInMillis(firstDataTimeMillis);

		Calendar firstDate = CalendarUtil.startOfDay(firstEventTime);
		day = CalendarUtil.startOfDay(day);

		return day.before(firstDate);
	}

	/**
	 * Shows Today, Yesterday or a long upper-case date, then enables the next arrow only when the
	 * following day is not in the future and the previous arrow only when the preceding day is not
	 * before the first recorded day.
	 */
	public void updateDate(Calendar day) {
		String formattedDate = formatDate(this.getResources(), day,
				DateFormat.LONG);
		currentDate = day;
		dateView.setText(formattedDate);

		ImageView next = (ImageView) findViewById(R.id.nextDayButton);
		// Steps on a fresh copy, so the calendar stored in currentDate is not the one handed to
		// nextDay.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(day.getTimeInMillis());
		if (CalendarUtil.isFuture(CalendarUtil.nextDay(tomorrow))) {
			next.setEnabled(false);
			next.setClickable(false);
			// 125 of 255 dims the disabled arrow to about half opacity.
			next.setAlpha(125);
		} else {
			next.setClickable(true);
			next.setEnabled(true);
			next.setAlpha(255);
		}

		ImageView previous = (ImageView) findViewById(R.id.previousDayButton);
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(day.getTimeInMillis());
		if (isBeforeFirstDay(CalendarUtil.previousDay(yesterday))) {
			previous.setEnabled(false);
			previous.setClickable(false);
			previous.setAlpha(125);
		} else {
			previous.setClickable(true);
			previous.setEnabled(true);
			previous.setAlpha(255);
		}
	}

	/**
	 * Only asks the repository to select tomorrow; the header is redrawn by updateDate through the
	 * date listener. A future day is refused, matching the disabled arrow.
	 */
	public void nextButtonHandler(View v) {
		Calendar tomorrow = CalendarUtil.nextDay(currentDate);
		if (!CalendarUtil.isFuture(tomorrow)) {
			EvaluationRepository.getInstance(getApplicationContext()).selectDay(tomorrow);
		}
	}

	/**
	 * Same as the next arrow, refusing any day before the first recorded day.
	 */
	public void previousButtonHandler(View v) {
		Calendar yesterday = CalendarUtil.previousDay(currentDate);
		if (!isBeforeFirstDay(yesterday)) {
			EvaluationRepository.getInstance(getApplicationContext()).selectDay(yesterday);
		}
	}

	/**
	 * Jumps back to today from any selected day.
	 */
	public void timePeriodButtonHandler(View v) {
		EvaluationRepository.getInstance(getApplicationContext()).selectDay(
				CalendarUtil.today());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code with result code 1 shows the time-overlap alert; ReminderActivity sets
		// code 1 when night time is in use and its hours have no gap, and the share chooser
		// started with request 22 also returns here.
		if (resultCode == 1) {
			PopupDialogs.showTimeOverlapAlert(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Lets the toggle recompute its drawer indicator for the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: the layout must be set before showFragment and findViewById, the
		// typefaces before dateView uses fontRobotoLight, and setupDrawer before onPostCreate
		// calls syncState on drawerToggle.
		copyRawResources();

		setContentView(R.layout.activity_main);

		// Set to today before any listener callback, so onResume always has a day to reselect.
		currentDate = CalendarUtil.today();
		dateListener = new MainActivityDateListener(this);

		showFragment(HomeScreenFragment.class);

		checkFirstRun();
		
		fontFreeUniversal = Typeface.createFromAsset(getAssets(), "fonts/FreeUniversal-Regular.ttf");
	    fontSquadaOne = Typeface.createFromAsset(getAssets(), "fonts/SquadaOne-Regular.ttf");
	    fontSansGuilt = Typeface.createFromAsset(getAssets(), "fonts/sansguiltmb.ttf");
	    fontRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    
	    dateView = (TextView) findViewById(R.id.dateOfList);
	    dateView.setTypeface(fontRobotoLight);
	    
	    setupDrawer();
		
	    // Shows versionName and versionCode joined by a dot, e.g. 2.1 and 14 give 2.1.14; if the
	    // lookup throws, the exception is logged and the text stays not set.
	    String app_ver = "not set";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app_ver = packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (Exception e) {
            Logger.logException(e);
        }
  
        TextView versionView = (TextView) findViewById(R.id.versions_info);
        versionView.setText("ver.: "+app_ver);
        versionView.setTypeface(fontRobotoLight);

		ServiceAutoStarter.checkCompanionExecution(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes taps on the home button, opening or closing the drawer, before menu
		// items are matched.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {
		
		
			case R.id.share_picture:	
				shareScreenshot();
				return true;
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removed here and added again in onResume, so updateDate is not called while the activity
		// is in the background.
		EvaluationRepository.getInstance(getApplicationContext())
				.removeListener(dateListener);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onResume() {
		EvaluationRepository.getInstance(getApplicationContext())
				.addListener(dateListener);
		
		// Reselecting the last shown day refreshes the header and arrows on return; currentDate is
		// set in onCreate, so the today branch is only a fallback.
		if (currentDate != null)
			EvaluationRepository.getInstance(getApplicationContext()).selectDay(currentDate);
		else
			EvaluationRepository.getInstance(getApplicationContext()).selectDay(
				CalendarUtil.today());


		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Today and yesterday use localized words; any other day uses the platform date format for the
	 * given style, upper-cased.
	 */
	public static String formatDate(Resources res, Calendar date, int dateStyle) {
		String formatted;
		if (CalendarUtil.isToday(date)) {
			formatted = res.getString(R.string.date_today);
		} else if (CalendarUtil.isYesterday(date)) {
			formatted = res.getString(R.string.date_yesterday);
		} else
			formatted = DateFormat.getDateInstance(dateStyle)
					.format(date.getTime()).toUpperCase();
		return formatted;
	}
	
	/**
	 * Builds one drawer item per name, taking the icon and switch flag at the same index from the
	 * two typed arrays, so the three arrays must list entries in the same order; a missing icon
	 * gives -1 and a missing flag gives false. It then attaches the adapter, the click listener
	 * and the toggle, and enables the home button that the toggle handles.
	 */
	private void setupDrawer() {
		
		final String[] drawerNames = getResources().getStringArray(R.array.main_nav_drawer_strings);
		final TypedArray drawerIcons = getResources().obtainTypedArray(R.array.main_nav_drawer_icons);
		final TypedArray itemHasSwitch = getResources().obtainTypedArray(R.array.main_nav_drawer_types);
		
		drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		ListView drawerList = (ListView) findViewById(R.id.drawer_list);
		
		ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
		for (ListIterator<String> i = Arrays.asList(drawerNames).listIterator(); i.hasNext();) {
			// nextIndex is read before next(), so index matches the name that next() returns.
			int index = i.nextIndex();
			
			DrawerItem item = new DrawerItem(drawerIcons.getResourceId(index, -1),
					i.next(), itemHasSwitch.getBoolean(index, false));
			drawerItems.add(item);
		}
		// Both typed arrays are recycled once the loop has read them; they must not be read after
		// this.
		drawerIcons.recycle();
		itemHasSwitch.recycle();
		
		DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
		drawerList.setAdapter(adapter);
		OnItemClickListener itemClickListener = new MenuItemClickListener(this);
		drawerList.setOnItemClickListener(itemClickListener);
		
		
		// The app name string serves as both the open and the close description.
		drawerToggle = new DrawerToggle(this, this, drawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
		drawerLayout.setDrawerListener(drawerToggle);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	

	/**
	 * Copies two raw resources into a BAT folder under the app's files directory on every create.
	 * Any exception is caught and ignored, so onCreate carries on even if a copy fails.
	 */
	void copyRawResources() {
		String path;
		try {
			path = this.getFilesDir() + "/BAT";
			File folder = new File(path);
			folder.mkdirs();

			// The path becomes filesDir/BAT/global.nn; mkdirs above must run first so the folder
			// exists.
			path += "/global.nn";
			ResourceCopier.copyRawResourceToFile(this.getResources(),
					R.raw.global, path);

			path = this.getFilesDir() + "/BAT/global_displayon.nn";
			ResourceCopier.copyRawResourceToFile(this.getResources(),
					R.raw.global_displayon, path);

		} catch (Exception e) {	}
	}
	
	/**
	 * With addDeviceInfo set, SDK level, device, model and product are appended below a separator
	 * line.
	 */
	public void sendFeedbackEmail(boolean addDeviceInfo) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// The message/rfc822 type narrows the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@company.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
				.getString(R.string.email_subject));

		String email_body = "";
		if (!addDeviceInfo)
			email_body = getResources().getString(R.string.email_text);
		else {
			// The device lines follow three blank lines and a dash separator; the product line
			// ends without a newline.
			email_body = getResources().getString(R.string.email_text)
					+ "\n\n\n----\n";

			email_body = email_body + "Android SDK: " + android.os.Build.VERSION.SDK_INT + "\n";
			email_body = email_body + "Device: " + android.os.Build.DEVICE + "\n";
			email_body = email_body + "Model: " + android.os.Build.MODEL + "\n";
			email_body = email_body + "Product: " + android.os.Build.PRODUCT;

		}

		emailIntent.putExtra(Intent.EXTRA_TEXT, email_body);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.email_send_title)));

	}

	/**
	 * Renders the current fragment to an image file; a null result means nothing is shared.
	 * Otherwise it opens a chooser whose target sends the image as JPEG through the app's content
	 * provider under the name share.jpg, with an extra entry for a save intent that carries the
	 * file path and a timestamp in the yyyy-MM-dd HH-mm-ss pattern. The chooser's result returns
	 * to onActivityResult with request code 22.
	 */
	public void shareScreenshot() {
        final Context context = getApplicationContext();
    
		File image = ShareImage.createFragmentShareImage(context, currentFragment);
		
        if (image != null)
        {        
               String dateTimeFormat = "yyyy-MM-dd HH-mm-ss";
               final String shareSubject = "share.jpg";
               
               SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
               
               final Intent shareIntent = Intent.createChooser(
            		   generatePictureIntent("image/jpeg", Uri.parse("content://com.galvevo.actimate.provider/"+shareSubject)), 
            		   context.getText(R.string.dashboard_share_picture) );
            
             List<Parcelable> extraIntents = new ArrayList<Parcelable>();
             
             extraIntents.add(
            		 generatePictureIntent(
            				 "image/jpeg",
            				 Uri.parse("content://com.galvevo.actimate.provider/"+shareSubject) )
            				 );
             
             extraIntents.add(
                    	   generatePictureSaveIntent("text/plain", image.getPath(), sdf.format(new Date() ) ) 
             					);
             // the picture intent is already the chooser's target
             extraIntents.remove(0);
             
             shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Parcelable[0]));
             startActivityForResult(shareIntent, 22);
         }
	}	
	

	/**
	 * Builds the intent for a custom save action, with the image path and timestamp as extras; it
	 * is offered only as an extra chooser entry.
	 */
	private Intent generatePictureSaveIntent(String type, String path, String dateTime)
	{
		Intent intent = new Intent();
		intent.setAction("com.galvevo.companion.activities.ACTION_SAVE_PICTURE");
		intent.putExtra("path", path);
        intent.putExtra("date_time", dateTime);
		intent.setType("text/plain");
		
		return intent;
	}
	
	/**
	 * Plain send intent carrying the stream URI, used as the chooser's target.
	 */
	private Intent generatePictureIntent(String type, Uri uri)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM,uri);
		
		return intent;
	}

}
