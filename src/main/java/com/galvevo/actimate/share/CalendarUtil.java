/*
 * Day-level helpers over java.util.Calendar. today() truncates the current time to midnight
 * through startOfDay, and isToday and isYesterday compare by year and day of year through
 * isSameDay.
 */
package com.galvevo.actimate.share;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Useful methods relating to the {@link Calendar} class.
 * 
 */
public class CalendarUtil {
	
	/**
	 * Returns today's date at midnight.
	 */
	public static Calendar today() {
		return startOfDay(GregorianCalendar.getInstance());
	}
	
	/**
	 * Changes the given instance in place and returns it, so callers who need the original time
	 * must pass a copy.
	 */
	public static Calendar startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);
		return c;
	}
	
	/**
	 * @return True if dates <code>a</code> and <code>b</code> are the same day.
	 */
	public static boolean isSameDay(Calendar a,Calendar b) {
		// A null on either side gives false instead of throwing.
		return a != null && 
			   b != null &&
			   a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && 
			   a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
	
	public static Calendar previousDay(Calendar date) {
		Calendar prevDate = Calendar.getInstance();
		// Copying by millis leaves the argument unchanged. Adding to DATE rolls over month and
		// year, so January 1 becomes December 31 of the previous year.
		prevDate.setTimeInMillis(date.getTimeInMillis());
		prevDate.add(Calendar.DATE, -1);
		return prevDate;
	}
	
	public static Calendar nextDay(Calendar date) {
		Calendar nextDate = Calendar.getInstance();
		nextDate.setTimeInMillis(date.getTimeInMillis());
		nextDate.add(Calendar.DATE, 1);
		return nextDate;
	}
	
	public static boolean isFuture(Calendar date) {
		// Strictly later than now, so the current instant itself is not in the future.
		return GregorianCalendar.getInstance().getTimeInMillis() < date.getTimeInMillis(); 
	}
	
	public static boolean isToday(Calendar date) {
		return isSameDay(date, today());
	}
	
	public static boolean isYesterday(Calendar date) {
		Calendar today = today();
		Calendar dayAfter = GregorianCalendar.getInstance();
		dayAfter.setTimeInMillis(date.getTimeInMillis());
		
		// Moving the date forward one day and comparing it with today works at any time of day,
		// because isSameDay ignores the hours.
		dayAfter.add(Calendar.DATE, 1);
		return isSameDay(dayAfter, today);
	}
}
