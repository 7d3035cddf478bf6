package com.galvevo.actimate.data.watchdog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateUtils;

import com.galvevo.actimate.database.WatchdogDatabaseHelper;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.share.CalendarUtil;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 * Data access object for the SQLite database used by Watchdog
 */
public class WatchdogDataSource {
	/**
	 * Stays null until open(), so every query, insert, update and delete needs open() first.
	 */
	private SQLiteDatabase database;
	private WatchdogDatabaseHelper dbHelper;
	
	public WatchdogDataSource(Context context){
		this.dbHelper = new WatchdogDatabaseHelper(context);
	}
	
	/*
	 * Read list of activity entries from SQLite database,
	 * skipping entries whose start and end time are equal
	 * 
	 * Argument: SQLite query result
	 */
	private ArrayList readEvents(Cursor cursor){
		ArrayList<ActivityEntry> allEvents = new ArrayList<ActivityEntry>();	
		cursor.moveToFirst();		
		while (!cursor.isAfterLast()) {
			if(cursor.getLong(2) - cursor.getLong(3) != 0)
				allEvents.add(readEvent(cursor));
			cursor.moveToNext();
		}
		return allEvents;
	}

	/*
	 * Read activity entry from SQLite database
	 * 
	 * Argument: SQLite query result
	 */	 
	private ActivityEntry readEvent(Cursor query){
		// Depends on COLUMNS order: 0 is _id, 1 is activityType, 2 is startTime and 3 is endTime.
		ActivityEntry entry = new ActivityEntry(query.getShort(1));
		entry.setId(query.getInt(0));
		entry.setStartTime(query.getLong(2));
		entry.setEndTime(query.getLong(3));
		return entry;
	}
	
	
	/*
	 * Get all activity entries started between specified timestamps
	 * 
	 * Arguments: start time, end time
	 */
	private ArrayList getEventsBetween(long startTime, long endTime){
		// Clamped to now, so events with a future start are never returned.
		if(endTime > System.currentTimeMillis())
			endTime = System.currentTimeMillis();
		
		Cursor allEvents = database.query(
				"WatchdogActivities", 
				WatchdogDatabaseHelper.COLUMNS, 
				"startTime between " + startTime + " and "+ endTime, 
				null, 
				null, 
				null, 
				null);
		
		ArrayList events = readEvents(allEvents);
		allEvents.close();
		return events;	
	}
	
	/*
	 * Get the last activity event on a given day
	 * 
	 * Argument: a date
	 */
	public ActivityEntry getEventForDay(long date){
		ActivityEntry latestEvent = null;
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(date);
		Calendar startCal = CalendarUtil.startOfDay(cal);
		long startTime = startCal.getTimeInMillis();
		// This is a fixed 24 h span, so on a daylight-saving change day it ends an hour away from
		// the next midnight.
		long endTime = startTime + DateUtils.DAY_IN_MILLIS;
				
		Cursor allEvents = database.query(
				"WatchdogActivities", 
				WatchdogDatabaseHelper.COLUMNS, 
				"startTime between "+startTime+" and " + endTime, 
				null, 
				null, 
				null, 
				"_id DESC",
				"1");
		
		// Returns null when the day has no events.
		if(allEvents.getCount() > 0){
			allEvents.moveToFirst();
			latestEvent = readEvent(allEvents);
		}
		allEvents.close();
		
		return latestEvent;
	}
	
	/*
	 * Get recent activity events from SQLite database
	 * 
	 * Argument: number of events to query
	 */
	public ArrayList getRecentEvents(int n){
		ArrayList<ActivityEntry> recents = new ArrayList<ActivityEntry>();
			
		Cursor query = database.query(
				"WatchdogActivities", 
				WatchdogDatabaseHelper.COLUMNS, 
				null, 
				null, 
				null, 
				null, 
				"_id DESC",
				String.valueOf(n));
		
		query.moveToFirst();		
		while (!query.isAfterLast()) {
			recents.add(readEvent(query));
			query.moveToNext();
		}
		query.close();
		return recents;
	}
	
	/*
	 * Open database
	 */
	public void open(){
		database = dbHelper.getReadableDatabase();
	}
	
	/*
	 * Save activity event to SQLite database
	 */
	public void saveEvent(ActivityEntry e){
		try{
			ContentValues values = new ContentValues();
			values.put("activityType", e.getType());
			values.put("startTime", e.getStartTime());
			values.put("endTime", e.getEndTime());
			database.insert("WatchdogActivities", null, values);
		}
		catch (SQLiteException e1){
			Logger.logException(e1);
		}		
		finally{
			// Logs the start time whether or not the insert succeeded.
			Logger.log(LogLevel.DEBUG, "saveWatchdogEventToDB: ", String.valueOf(e.getStartTime()));
		}
	}
	
	/*
	 * Insert new event to the database
	 * 
	 * Arguments: activityType, startTime, endTime
	 */
	public void insertEvent(short activityType, long startTime, long endtime){
		long rowID = -1;
		try{
			ContentValues values = new ContentValues();
			values.put("activityType", activityType);
			values.put("startTime", startTime);
			values.put("endTime", endtime);
			// Stays -1 if the insert throws; insert() also returns -1 when it fails without
			// throwing.
			rowID = database.insert("WatchdogActivities", null, values);
		}
		catch (SQLiteException e){
			Logger.logException(e);
		}
		finally{
			Logger.log(LogLevel.DEBUG, "WDdataSource::insert:", "rowId = " + rowID);
		}
	}
	
	/*
	 * Delete the events of activity type 7 that overlap the given time span
	 * 
	 * Arguments: start time, end time
	 */
	public boolean deleteNightTimeEvents(long startTime, long endTime){
		int rowID;
		// Matches type 7 events that start inside the span, end inside it, or enclose it entirely.
		rowID = database.delete(
					"WatchdogActivities", 
					"((startTime between " + startTime + " and "+ endTime+") or " +
					"(endTime between "+ startTime + " and " + endTime+") or " +  
					"startTime < "+ startTime + " and " + endTime + " < endTime) " +
							"and " +
					"activityType = 7", 
					null);
		Logger.log(LogLevel.DEBUG, "deleteForNightTimeUpdate: ", String.valueOf(startTime));
		return rowID >= 1;
	}
	
	/*
	 * Get all activity events in a 24 hours timespan
	 * 
	 * Argument: a date
	 */
	public ArrayList getEventsForDay(long date){
		// The date is used as given and is not aligned to midnight, unlike in getEventForDay().
		long startTime = date;
		long endTime = startTime + DateUtils.DAY_IN_MILLIS;
		return getEventsBetween(startTime,endTime);
	}
	
	/*
	 * Close Sqlite database
	 */
	public void close(){
		database.close();
	}
	
	/*
	 * Update activity event 
	 * The start time is considered as event key
	 */
	public boolean updateEvent(ActivityEntry e){
		int rowID;
		ContentValues values = toContentValues(e);
				
		// Every row with this start time is overwritten, and the result is true if at least one
		// row matched.
		rowID = database.update(
				"WatchdogActivities", 
				values, 
				"startTime = " + e.getStartTime(), 
				null);
		return rowID >= 1;
	}
	
	public ContentValues toContentValues(ActivityEntry e){
		ContentValues values = new ContentValues();
		values.put("activityType", e.getType());
		values.put("startTime", e.getStartTime());
		values.put("endTime", e.getEndTime());		
		return values;
	}
	
	public ActivityEntry getFirstEvent() {
		ActivityEntry firstEvent = null;
		Cursor result = database.query(
				"WatchdogActivities", 
				WatchdogDatabaseHelper.COLUMNS, 
				null, 
				null, 
				null, 
				null, 
				"startTime", 
				"1");
		if(result.getCount() > 0){
			result.moveToFirst();
			firstEvent = readEvent(result);
		}
		result.close();
		return firstEvent;
	}
}
