/*
 * Handles the negative button: it closes the dialog and, only when the checkbox is ticked, turns
 * popups off.
 */
package com.galvevo.actimate.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.galvevo.actimate.UserSettings;

/**
 * Skips health care
 *
 * @details if user pushes 'close' in health care popup
 */
final class HealthCareSkipListener implements DialogInterface.OnClickListener {
	final CheckBox checkBox;
	final Context context;

	HealthCareSkipListener( CheckBox checkBox, Context context ) {
		this.checkBox = checkBox;
		this.context = context;
	}

	@Override
	public void onClick( DialogInterface dialog, int id ) {
		dialog.cancel();
		if ( checkBox.isChecked()) {
			// Unlike the positive-button listener, this one looks up the settings at click time
			// instead of receiving them in its constructor.
			UserSettings settings = UserSettings.getInstance( context );
			settings.setPopupsEnabled( false );
		}
	}
}
