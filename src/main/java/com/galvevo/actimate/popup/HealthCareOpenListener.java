/*
 * Handles the positive button of a dialog that has an opt-out checkbox. It closes the dialog,
 * turns popups off in the stored settings when the box is ticked, and then opens
 * SittingRiskActivity.
 */
package com.galvevo.actimate.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.activities.SittingRiskActivity;

/**
 * Health care open.
 *
 * @details if user pushes 'more' in health care popup
 */
final class HealthCareOpenListener implements DialogInterface.OnClickListener {
	final CheckBox checkBox;
	final UserSettings settings;
	final Context context;

	HealthCareOpenListener( CheckBox checkBox,
							UserSettings settings,
							Context context ) {
		this.checkBox = checkBox;
		this.settings = settings;
		this.context = context;
	}

	@Override
	public void onClick( DialogInterface dialog, int id ) {
		dialog.cancel();
		// The checkbox is read only when the button is clicked, so any tick made before then
		// counts; an unticked box leaves the popup setting unchanged.
		if ( checkBox.isChecked()) {
			settings.setPopupsEnabled( false );
		}

		Intent intent = new Intent( context, SittingRiskActivity.class );
		context.startActivity( intent );
	}
}
