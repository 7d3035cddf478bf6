/*
 * Opens the ActivityWatchdog database at schema version 5 and makes sure the WatchdogActivities
 * table exists, with an autoincrement id and non-null activity type, start time and end time
 * columns. The same create statement runs when the database is first made and again on every open.
 * Because it uses if not exists and onUpgrade changes nothing, an absent table is recreated and
 * existing rows are left as they are.
 */
package com.galvevo.actimate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for the database that creates the watchdog activities table.
 */
public class WatchdogDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ActivityWatchdog.db";
    private static final int DATABASE_VERSION = 5;


    public WatchdogDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL("create table if not exists "
                + "WatchdogActivities"
                + "(" +  "_id" + " integer primary key autoincrement not null, "
                + "activityType" + " short not null, "
                + "startTime" + " long not null, "
                + "endTime" + " long not null)");

    }


    @Override
    public void onOpen(SQLiteDatabase database) {

        super.onOpen(database);

        database.execSQL("create table if not exists "
                + "WatchdogActivities"
                + "(" +  "_id" + " integer primary key autoincrement not null, "
                + "activityType" + " short not null, "
                + "startTime" + " long not null, "
                + "endTime" + " long not null)");

    }


    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Lists the table's four columns in the same order as the create statement declares them.
     */
    public static final String[] COLUMNS = {
            "_id",
            "activityType",
            "startTime",
            "endTime" };

}
