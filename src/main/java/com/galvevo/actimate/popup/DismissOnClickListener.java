package com.galvevo.actimate.popup;

import android.content.DialogInterface;

/**
 * Dismiss button.
 *
 * @details when the button is pressed do nothing, gracefully dismiss
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick( DialogInterface dialog, int id ) {
		// cancel() also fires any OnCancelListener on the dialog, unlike dismiss().
		dialog.cancel();
	}
}
