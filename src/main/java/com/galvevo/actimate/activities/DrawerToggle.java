/*
 * Keeps the action bar title and options menu in step with the navigation drawer. On each open or
 * close it resets the title to the activity's title and asks for the menu to be rebuilt, and on
 * opening it also raises the owning activity's drawer layout above its sibling views.
 */
package com.galvevo.actimate.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    
    final MainActivity activity;

    /**
     * The typed owner gives access to getSupportActionBar and the package-visible drawer layout,
     * while the host activity goes to the superclass.
     */
    DrawerToggle(MainActivity activity, Activity hostActivity,
            DrawerLayout drawerLayout, int imageResId, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, imageResId, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
        activity.getSupportActionBar().setTitle(activity.getTitle());
        ActivityCompat.invalidateOptionsMenu(activity);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.getSupportActionBar().setTitle(activity.getTitle());
        ActivityCompat.invalidateOptionsMenu(activity);
        activity.drawerLayout.bringToFront();
    }
}
