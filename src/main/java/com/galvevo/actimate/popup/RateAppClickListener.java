package com.galvevo.actimate.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * RateAppClickListener.
 *
 * @details when the user chooses to rate the app: opens its store page
 */
final class RateAppClickListener implements DialogInterface.OnClickListener {
	final Context context;

	RateAppClickListener( Context context ) {
		this.context = context;
	}

	@Override
	public void onClick( DialogInterface dialog, int id ) {
		dialog.cancel();
		Intent intent = new Intent( Intent.ACTION_VIEW,
				Uri.parse( "market://details?id=" + context.getPackageName()));
		context.startActivity( intent );
	}
}
