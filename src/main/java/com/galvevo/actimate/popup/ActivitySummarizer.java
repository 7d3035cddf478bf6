package com.galvevo.actimate.popup;

import android.content.Context;

import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.model.ActivityMetrics;
import com.galvevo.actimate.model.evaluation.EvaluationMetric;

import java.util.ArrayList;

/**
 * ActivitySummarizer class.
 * <p/>
 * Groups a raw list of {@link ActivityEntry} objects and
 * computes summary metrics for it.
 */
public class ActivitySummarizer {

	// Constants
	private static final int MIN_SITTING_SEC = 240;


	/**
	 * Normalize, trim and merge a list of raw activity entries and then
	 * return the metrics of that list
	 *
	 * @param activityEntryList input list to be cleaned
	 * @param context           used to get the user settings
	 * @return metrics of the cleaned activity list
	 */
	public static ActivityMetrics summarize( ArrayList<ActivityEntry> activityEntryList, Context context ) {
		// Order matters. Types are normalized first so that merging compares normalized types, and
		// overlaps are trimmed before merging so a merged entry takes its end from trimmed
		// entries. The caller's list is changed in place.
		normalizeTypes( activityEntryList, context );
		trimOverlaps( activityEntryList );
		mergeConsecutive( activityEntryList );
		return computeMetrics( activityEntryList );
	}

	/**
	 * Normalize the activity types and remove entries
	 * whose start lies after their end
	 *
	 * @param context           Context which is used to get the user settings
	 * @param activityEntryList list updated by this method
	 */
	public static void processAndStore( Context context, ArrayList<ActivityEntry> activityEntryList ) {
		// Changes the list in place; no trimming or merging happens here.
		normalizeTypes( activityEntryList, context );
		removeInvalidEntries( activityEntryList );
	}

	/**
	 * Sum per type from activity entry list
	 *
	 * @param activities Input activity list
	 * @return Summary duration per activity type
	 */
	public static long[] sumDurationPerType( ArrayList<ActivityEntry> activities ) {
		// Every type must lie in [0, getTypeCount()), or the indexing throws. trimOverlaps also
		// changes the caller's list.
		long[] summary = new long[ActivityEntry.getTypeCount()];
		trimOverlaps( activities );
		for( ActivityEntry e: activities ) {
			summary[e.getType()] += e.getDuration();
		}
		return summary;
	}

	/**
	 * Normalize the types, eliminate the short lasting entries,
	 * trim overlaps and merge consecutive entries of the same type
	 *
	 * @param context    context
	 * @param activities Input activities list
	 */
	public static void cleanUp( Context context, ArrayList<ActivityEntry> activities ) {
		// Short entries are removed before merging, so neighbours of the same type come together.
		// Example: sitting 10 min, active 2 min, sitting 10 min becomes one sitting entry spanning
		// all 22 min.
		normalizeTypes( activities, context );
		removeShortEntries( activities );
		trimOverlaps( activities );
		mergeConsecutive( activities );
	}

	/**
	 * Combine consecutive entries of the same type into
	 * a single entry ending at the end of the last one
	 *
	 * @param activities List of a summarized activities
	 */
	private static void mergeConsecutive( ArrayList<ActivityEntry> activities ) {
		// i only advances when the type changes, so runs of three or more collapse into one entry.
		// Any gaps between the entries end up inside the merged span.
		for( int i = 0; i < activities.size() - 1; ) {
			if( activities.get( i ).getType() == activities.get( i + 1 ).getType() ) {
				activities.get( i ).setEndTime( activities.get( i + 1 ).getEndTime() );
				activities.remove( i + 1 );
			} else {
				i++;
			}
		}
	}

	/**
	 * Remove entries lasting less than {@link #MIN_SITTING_SEC} seconds
	 *
	 * @param activities Input activities list
	 */
	private static void removeShortEntries( ArrayList<ActivityEntry> activities ) {
		// The threshold applies to every type: 240 s = 4 min. i-- makes up for the shift after
		// remove.
		for( int i = 0; i < activities.size(); i++ ) {
			if( activities.get( i ).getDurationSeconds() < MIN_SITTING_SEC ) {
				activities.remove( i );
				i--;
			}
		}
	}

	/**
	 * Count the seated entries and the ones that are too long (> 20 min),
	 * track the longest inactive time and sum the active and inactive times.
	 *
	 * @param summary summary of activities list
	 * @return activity metrics
	 */
	private static ActivityMetrics computeMetrics( ArrayList<ActivityEntry> summary ) {

		ActivityMetrics metrics = new ActivityMetrics();

		// Investigate each of the entries separately
		for( ActivityEntry s: summary ) {

			// 1200 s = 20 min; exactly 20 min does not count.
			if( s.isSitting() && s.getDurationSeconds() > 1200 ) {
				metrics.record( EvaluationMetric.EXCEEDED_TIME, 1 );
			}

			// If any seated activity is found, increase seated count
			if( s.isSitting() ) {
				metrics.record( EvaluationMetric.SITTING_COUNT, 1 );
			}

			// If the seated activity is longer than the previous longest inactive time
			// then change the max inactive time to this new time.
			if( s.isSitting()
					&& s.getDuration()
					> metrics.getValue( EvaluationMetric.MAX_INACTIVE_TIME )) {

				metrics.record( EvaluationMetric.MAX_INACTIVE_TIME, s.getDuration() );
			}

			if( s.isSitting() ) {
				metrics.record( EvaluationMetric.SUM_INACTIVE_TIME, s.getDuration() );
			}

			if( s.isActive() ) {
				metrics.record( EvaluationMetric.SUM_ACTIVE_TIME, s.getDuration() );
			}
		}


		return metrics;
	}

	/**
	 * Cut the end of each entry back to the start of the next
	 * one where the two overlap
	 *
	 * @param activities Input activities list updated by this method
	 */
	private static void trimOverlaps( ArrayList<ActivityEntry> activities ) {
		// Assumes the list is sorted by start and compares only neighbours. Gaps between entries
		// are kept.
		for( int i = 1; i < activities.size(); i++ ) {
			if( activities.get( i - 1 ).getEndTime() > activities.get( i ).getStartTime() ) {
				activities.get( i - 1 ).setEndTime( activities.get( i ).getStartTime() );
			}
		}
	}

	/**
	 * Normalize the activity types: sleep entries become sitting when
	 * inactive handling is on, active entries become type 0 and
	 * sitting entries become type 2
	 *
	 * @param activityEntryList activity list
	 * @param context           context
	 */
	private static void normalizeTypes( ArrayList<ActivityEntry> activityEntryList, Context context ) {
		UserSettings settings = UserSettings.getInstance( context );
		for( ActivityEntry entry: activityEntryList ) {
			// Type 8 is converted before the checks below, so when inactive handling is on it is
			// then treated as whatever type 2 is.
			if( settings.isInactiveHandling() && entry.getType() == 8 ) {
				entry.setType( (short)2 );
			}
			if( entry.isActive() ) {
				entry.setType( (short)0 );
			} else if( entry.isSitting() ) {
				entry.setType( (short)2 );
			}
		}
	}

	/**
	 * Remove the entries whose start time lies after their end time
	 *
	 * @param activities Summary list of a day
	 */
	private static void removeInvalidEntries( ArrayList<ActivityEntry> activities ) {
		for( int i = 0; i < activities.size(); i++ ) {
			// If the start time is later than the endTime, then we have an error. Delete this one.
			if( activities.get( i ).getStartTime() > activities.get( i ).getEndTime()) {
				// i-- makes up for the shift after remove.
				activities.remove( i );
				i--;
			}
		}
	}
}
