package com.galvevo.actimate.popup;

import android.content.DialogInterface;

/**
 * NotNowClickListener.
 *
 * @details when the rateapp popup is dismissed without action
 */
final class NotNowClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick( DialogInterface dialog, int id ) {
		// cancel() also fires any OnCancelListener on the dialog, unlike dismiss().
		dialog.cancel();
	}
}
