/*
 * A repeating alarm that calls ServiceAutoStarter.checkCompanionExecution every two minutes,
 * separate from the one-shot restart alarm. scheduleWatchdog and cancelWatchdog build the same
 * PendingIntent, which is what lets the cancel find the alarm.
 */
package com.galvevo.actimate.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

public class WatchdogBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ServiceAutoStarter.checkCompanionExecution(context);
	}
	
	/**
	 * Waits for some time till executing the task
	 * @param context
	 */
	public static void scheduleWatchdog(Context context)
	{
		Intent newIntent = new Intent(context, WatchdogBroadcastReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, newIntent, 0);
		AlarmManager am  = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		long secondsSchedule = 60 * 2; // alarm every two minutes
		// The first trigger is two minutes from now, then every 120 000 ms. A second call replaces
		// the alarm rather than adding one, since the PendingIntent is the same.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsSchedule * 1000, secondsSchedule * 1000, pi);
	}
	
	public static void cancelWatchdog(final Context context){
        Logger.log(LogLevel.INFO, "WatchdogBroadcastReceiver::stopAlarm", "Stopping Watchdog Timer");
        Intent newIntent = new Intent(context, WatchdogBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, newIntent, 0);
        AlarmManager am  = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
