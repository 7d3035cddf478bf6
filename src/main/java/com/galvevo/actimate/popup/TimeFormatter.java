package com.galvevo.actimate.popup;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.ArrayList;

public class TimeFormatter {

	/**
	 * Extract out hourOfDay from milliseconds total
	 * Variable that represents hour of day in
	 * current millis - hour of day is always between
	 * 0 and 23
	 *
	 * @param millis the segment of millseconds representing duration after midnight
	 * @return hour of day
	 */
	public static int hourOfDay( long millis ) {
		// Plain division with no time zone applied, so an epoch timestamp gives the UTC hour.
		// Example: 34,500,000 ms gives 9.
		return (int)(millis / (60 * 60 * 1000)) % 24;
	}

	/**
	 * Parses time of duration, represented as a String
	 *
	 * @param duration String representation of duration
	 * @return long representation of duration
	 */
	public static long parseDuration( String duration ) {
		// Expects "HH:mm", optionally with " am"/" pm". The suffix is removed without shifting the
		// hour: "07:35 pm" gives 27,300,000 ms (7 h 35 min). A missing colon or any non-digit
		// throws.
		String[] time = duration.split( ":" );
		stripAmPm( time );
		return Long.valueOf( time[0] ) * 60 * 60 * 1000 + Long.valueOf( time[1] ) * 60 * 1000;
	}

	/**
	 * style AM/PM or minute
	 *
	 * @param value String to style
	 * @param unit String to concat
	 * @return styled string spans
	 */
	public static SpannableString styleUnitSpan( int value, String unit ) {
		// The span covers index 2 only, which is the first unit character when value prints as two
		// digits. Example: 5, "m" gives "05m". An empty unit makes setSpan throw.
		SpannableString ss = new SpannableString( String.format( "%02d%s", value, unit ));
		ss.setSpan( new RelativeSizeSpan( 0.7f ), 2, 3, 0 ); // set size
		ss.setSpan( new ForegroundColorSpan( Color.GRAY ), 2, 3, 0 );
		return ss;
	}

	/**
	 * Concatenates the spanned strings, each followed by a space
	 *
	 * @param timestamps list of spanned strings to concatenate
	 * @return concatenated string list
	 */
	public static SpannableString concatSpans( ArrayList<SpannableString> timestamps ) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for( SpannableString span: timestamps ) {
			builder.append( span );
			// The last span is followed by a trailing space too.
			builder.append( " " ); // add space between time-date pairs
		}
		return new SpannableString( builder );
	}

	/**
	 * Format time in hours to 12 or 24 hours clock depending on the device settings
	 *
	 * @param hour    hour
	 * @param minutes minutes
	 * @param context context
	 * @return String in format {09:35 am} or {00:15}
	 */
	public static String formatTime( int hour, int minutes, Context context ) {
		String time;
		if ( DateFormat.is24HourFormat( context ) == true ) {
			time = String.format( "%02d:%02d", hour, minutes );
		} else {
			// Else use the 12 hour version, then put the am/pm at the end
			String ampm = " am";
			// 12 stays "12 pm" and 13 becomes "01 pm"; hour 0 prints as "00" with am.
			if ( hour >= 12 ) {
				if ( hour > 12 ) {
					hour = hour % 12;
				}
				ampm = " pm";
			}
			time = String.format( "%02d:%02d", hour, minutes ) + ampm;
		}
		return time;
	}

	/**
	 * format time from timestamp and provided context. I.e. if 24 hours,
	 * the time is returned with according formatting
	 *
	 * @param timeMillis long-format of timestamp
	 * @return formatted representation of timestamp (depending on 24 or 12-hour system)
	 */
	public static String formatTimeMillis( long timeMillis, Context context ) {
		return formatTime( hourOfDay( timeMillis ), minuteOfHour( timeMillis ), context );
	}

	/**
	 * Strip the String time to the format which
	 * only includes the minute and hour section of
	 * the time.
	 * Example: Takes 07:35 am --> Takes 07:35
	 *
	 * @param time String array of time parts
	 */
	public static void stripAmPm( String[] time ) {
		for( int i = 0; i < time.length; i++ ) {
			// Removes only lowercase am/pm that has a leading space.
			time[i] = time[i].replaceAll( " am| pm", "" );
		}
	}

	/**
	 * Extract out minuteOfHour from milliseconds total
	 * Variable that represents minute of hour in
	 * current millis - minute of hour is always between
	 * 0 and 59
	 *
	 * @param millis the segment of millseconds representing duration after midnight
	 * @return minute of hour
	 */
	public static int minuteOfHour( long millis ) {
		// Example: 34,500,000 ms gives 35.
		return (int)(millis / (60 * 1000)) % 60;
	}

	/**
	 * Format an int representing seconds in a human readable format
	 * <p/>
	 * if {@code separator} is given, it is placed between the hours and the minutes
	 * if {@code separator} is null, the format is XXX YYY
	 *
	 * @param seconds   seconds value to be formatted
	 * @param separator separator string placed between hours and minutes, or null
	 * @return elapsed string to be returned e.g. {2 d, 12 h 48 min}
	 */
	public static String formatElapsed( int seconds, String separator ) {
		// Example: 217,680 s gives "2 d, 12 h 28 min". Seconds are shown only when under one
		// minute.
		int days = seconds / (24 * 3600);     // Days: 1d
		int hours = seconds / 3600 % 24;   // Hours = 0-23
		int minutes = seconds / 60 % 60;   // Minutes = 0-59
		int secs = seconds % 60;           // Seconds = 0-59

		String time;
		if ( days > 0 ) {
			if ( separator == null ) {
				time = String.format( "%d d, %d h %d min", days, hours, minutes );
			} else {
				// The separator goes between the "h" and the minutes.
				time = String.format( "%d d, %d h %s %d min", days, hours, separator, minutes );
			}
		} else if ( hours > 0 ) {
			if ( separator == null ) {
				time = String.format( "%d h %d min", hours, minutes );
			} else {
				time = String.format( "%d h %s %d min", hours, separator, minutes );
			}
		} else if ( minutes > 0 ) {
			time = String.format( "%d min", minutes );
		} else {
			time = String.format( "%d s", secs );
		}
		return time;
	}
}
