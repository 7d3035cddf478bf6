package com.galvevo.actimate.activities;

import android.content.DialogInterface;

class SendInfoNoListener implements DialogInterface.OnClickListener {
    final MenuItemClickListener menuListener;

    SendInfoNoListener(MenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }
    /**
     * Passes false to sendFeedbackEmail through the menu listener's activity field, then cancels the
     * dialog.
     */
    public void onClick(DialogInterface dialog, int id) {
        menuListener.mainActivity.sendFeedbackEmail(false);
        dialog.cancel();
    }
}
