/*
 * Handles clicks in the main drawer list for MainActivity by mapping the clicked row position to
 * one action: showing the home fragment, starting another activity, sharing a recommendation
 * image, or asking whether to include device info in a feedback mail. The yes/no dialog listeners
 * reach MainActivity through this object's mainActivity field and pass true or false to
 * sendFeedbackEmail. Whatever the position, the drawer is closed after the action is started.
 */
package com.galvevo.actimate.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.activities.home.HomeScreenFragment;
import com.galvevo.actimate.share.ShareImage;

/**
 * Executes the respective action on menu item click
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener{
    /**
     * Package-private so the dialog button listeners created in case 6 can call back into the
     * activity.
     */
    final MainActivity mainActivity;

    MenuItemClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only positions 0 to 7 have an action; any other index skips the switch and just closes
        // the drawer.
        switch (position){
            case 0:
                mainActivity.showFragment(HomeScreenFragment.class);
                break;
            case 1:
                // go to Sitting Risk
                Intent srIntent = new Intent(view.getContext(), SittingRiskActivity.class);
                mainActivity.startActivity(srIntent);
                break;

            case 2:
                // go to Reminder Settings
                Intent intent = new Intent(mainActivity, ReminderActivity.class);
                // Request code 0 makes the result come back through MainActivity's
                // onActivityResult, unlike the other screens, which are started without a result.
                mainActivity.startActivityForResult(intent, 0);
                break;

            case 3:
                // go to Settings
                Intent settingsIntent = new Intent(view.getContext(), SettingsActivity.class);
                mainActivity.startActivity(settingsIntent);
                break;

            case 4:
                // go to Help
                Intent helpIntent = new Intent(mainActivity, HelpActivity.class);
                mainActivity.startActivity(helpIntent);
                break;

            case 5:
                // share an image
                ShareImage.shareRecommendation(mainActivity);
                break;

            case 6:
                // send a mail
                AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
                alert.setTitle(R.string.email_dialog_senddeviceinfo_title);
                alert.setMessage(R.string.email_dialog_senddeviceinfo_text);
                // The dialog answer reaches sendFeedbackEmail as true for yes and false for no.
                alert.setPositiveButton(R.string.button_yes, new SendInfoYesListener(this));
                alert.setNegativeButton(R.string.button_no, new SendInfoNoListener(this));
                alert.create().show();
                break;

            case 7:
                // go to About
                Intent aboutIntent = new Intent(mainActivity, AboutActivity.class);
                mainActivity.startActivity(aboutIntent);
                break;
        }

        mainActivity.drawerLayout.closeDrawers();
    }
}
