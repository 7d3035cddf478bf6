package com.galvevo.actimate.activities;

import android.content.DialogInterface;

class SendInfoYesListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener menuListener;

    SendInfoYesListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }
    /**
     * Passes true to sendFeedbackEmail through the menu listener's activity field, then cancels the
     * dialog.
     */
    public void onClick(DialogInterface dialog, int id) {
        menuListener.mainActivity.sendFeedbackEmail(true);
        dialog.cancel();
    }
}
