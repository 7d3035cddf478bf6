package com.galvevo.actimate.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.galvevo.actimate.R;
import com.galvevo.actimate.UserSettings;

import java.util.Random;

/**
 * PopupDialogs class.
 *
 * @details Helper class for the app's popup dialogs
 */

public class PopupDialogs {

	/**
	 * prompt rating if due
	 *
	 * @param context context
	 */
	public static void promptRatingIfDue( Context context ) {
		// Safe to call often; isRatingDue does the throttling.
		if ( isRatingDue( context )) {
			showRatingDialog( context );
		}
	}

	/**
	 * show time overlap warning
	 *
	 * @param context context
	 */
	public static void showTimeOverlapAlert( Context context ) {
		AlertDialog.Builder dialog = new AlertDialog.Builder( context );
		dialog.setTitle( R.string.move_reminder_time_overlap_title )
			  .setIcon( android.R.drawable.ic_dialog_alert )
			  .setMessage( R.string.move_reminder_time_overlap_content )
			  .setPositiveButton( R.string.button_ok, new DismissOnClickListener() );

		dialog.create().show();
	}

	/**
	 * prompt health care if due
	 *
	 * @param context context
	 */
	public static void promptHealthCareIfDue( Context context ) {
		if ( isHealthCareDue( context )) {
			showHealthCareDialog( context );
		}
	}

	/**
	 * is rating due (shown at most a few times, at least 36 hours apart)
	 *
	 * @param context context
	 * @return if rating is due
	 */
	private static boolean isRatingDue( Context context ) {
		UserSettings usersettings = UserSettings.getInstance( context );
		// 129600000 ms = 36 h. The count is checked before it is incremented, so starting from 0
		// the dialog can appear four times (counts 0 to 3).
		return usersettings.getReminderCount() <= 3 &&
				System.currentTimeMillis() - usersettings.getReminderLastShown()
						>= 129600000L;
	}

	/**
	 * is health care due (at least 2 hours since last shown)
	 *
	 * @param context context
	 * @return if health care is due
	 */
	private static boolean isHealthCareDue( Context context ) {
		UserSettings usersettings = UserSettings.getInstance( context );
		// 7200000 ms = 2 h. A last-shown value of 0 makes the dialog due at once.
		return System.currentTimeMillis() - usersettings.getHealthCareLastShown()
				>= 7200000L;
	}

	/**
	 * Show rating dialog
	 *
	 * @param context context
	 */
	private static void showRatingDialog( Context context ) {
		UserSettings usersettings = UserSettings.getInstance( context );
		// Settings are updated before showing, so "not now" or dismissing still uses up a showing
		// and restarts the 36 h wait.
		usersettings.incrementReminderCount();
		usersettings.markReminderShown();
		usersettings.toggle();

		AlertDialog.Builder dialog = new AlertDialog.Builder( context );
		dialog.setTitle( R.string.rating_app_dialog_title )
			  .setMessage(
				 context.getString( R.string.rating_app_dialog_content ) + " " +
					context.getString( R.string.app_name )
			  )
			  .setPositiveButton( R.string.button_rateapp_yes, new RateAppClickListener( context ))
			  .setNegativeButton( R.string.button_rateapp_notnow, new NotNowClickListener() );
		dialog.create().show();
	}

	/**
	 * Show health care dialog
	 *
	 * @param context context
	 */
	private static void showHealthCareDialog( Context context ) {
		// Record the change within the usersettings
		UserSettings usersettings = UserSettings.getInstance( context );
		// Recorded before showing, so any outcome restarts the 2 h wait.
		usersettings.markHealthCareShown();
		usersettings.toggle();

		// Create the dialog
		AlertDialog.Builder dialog = new AlertDialog.Builder( context );

		// Inflate the dialog and give options including "dont show this dialog again" selection
		LayoutInflater inflater = LayoutInflater.from( context );
		View dialogView = inflater.inflate(
			   R.layout.dialog_no_more_popups, null );
		// The box is only read when a button is clicked; closing with Back leaves popups enabled.
		final CheckBox skip = (CheckBox)dialogView.findViewById( R.id.chb_skip );

		// Set build dialog
		dialog.setView( dialogView );
		dialog.setTitle( R.string.health_care_popup_title );
		dialog.setMessage( pickRandomContent( context ));
		dialog.setPositiveButton( R.string.button_more, new HealthCareOpenListener( skip, usersettings, context ));
		dialog.setNegativeButton( R.string.button_close, new HealthCareSkipListener( skip, context ));

		// Display the dialog
		dialog.create().show();
	}

	/**
	 * Picks a random content to be shown to the user
	 * from a predefined list stored inside Resources
	 * variable.
	 *
	 * @param context Context
	 * @return Content
	 */
	private static String pickRandomContent( Context context ) {
		String[] contents = context.getResources().getStringArray( R.array.Health_Care_popup_content );
		Random r = new Random();

		// nextInt throws IllegalArgumentException if the array is empty, so the resource needs at
		// least one entry.
		return contents[r.nextInt( contents.length )];
	}
}
