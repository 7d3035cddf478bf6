package com.galvevo.actimate.detector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.galvevo.actimate.power.listener.SleepListener;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

import java.util.ArrayList;

/**
 * WakeLockManager class.
 * Used to wake lock the CPU.
 */
public class WakeLockManager {
	/**
	 * Singleton around one partial wake lock; init must run before preventSleep or allowSleep.
	 */
	private static WakeLockManager instance;
	private PowerManager.WakeLock wakeLock = null;
	private static IntentFilter screenFilter;
	private ArrayList<SleepListener> listeners = new ArrayList<SleepListener>();

	private WakeLockManager() {
	}

	/**
	 * getInstance
	 *
	 * @return instance
	 */
	public static WakeLockManager getInstance() {
		if ( instance == null ) {
			instance = new WakeLockManager();
		}
		return instance;
	}

	/**
	 * WakeLockManager initialize method; creates the screen filter and the partial wake lock
	 *
	 * @param context the context
	 */
	public void init( Context context ) {
		Logger.log( LogLevel.INFO, "WakeLockManager::registerWakelock", "." );
		screenFilter = new IntentFilter( Intent.ACTION_SCREEN_ON );
		screenFilter.addAction( Intent.ACTION_SCREEN_OFF );
		// A partial wake lock keeps the CPU running while the screen may be off. The isHeld checks
		// below keep it acquired at most once, so one allowSleep undoes any number of preventSleep
		// calls.
		wakeLock = ((PowerManager)context.getSystemService( Context.POWER_SERVICE ))
				.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "CompanionPower" );
	}

	/**
	 * add listener - should be a listener for Sleep Updates
	 *
	 * @param listener listener Needs to be a listener for Sleep Updates
	 */
	public void addListener( SleepListener listener ) {
		synchronized ( this ) {
			if ( listeners.contains( listener ) == false ) {
				listeners.add( listener );
			}
		}
	}

	/**
	 * Prevent Sleep
	 *
	 * @param notifyListeners boolean if listeners should be notified
	 */
	public void preventSleep( boolean notifyListeners ) {
		if ( wakeLock == null ) {
			Logger.log( LogLevel.ERROR, "WakeLockManager::preventSleep", "WakeLock is null!" );
		} else {
			// Acquire the wake lock unless it is already held
			if ( wakeLock.isHeld() == false ) {
				Logger.log( LogLevel.INFO, "WakeLockManager::preventSleep", "Preventing Sleep" );
				wakeLock.acquire();
			} else {
				Logger.log( LogLevel.WARN, "WakeLockManager::preventSleep",
						"Trying to prevent sleep more than once :S, ignoring!" );
			}
			// Listeners are notified even when the lock was already held.
			if ( notifyListeners == true ) {
				// Over a copy taken under the lock, so listeners may add or remove themselves.
				SleepListener[] listenerArray;
				synchronized ( this ) {
					listenerArray = listeners.toArray( new SleepListener[listeners.size()] );
				}
				for ( SleepListener listener: listenerArray ) {
					listener.onSleepPrevented();
				}
			}
		}
	}

	/**
	 * allow sleep to resume
	 */
	public void allowSleep() {
		// Release the wake lock if it is held
		if ( wakeLock.isHeld() == true ) {
			// release needs init to have run first, because wakeLock is only created there.
			Logger.log( LogLevel.INFO, "WakeLockManager::allowSleep", "Allowing to Sleep" );
			wakeLock.release();
		} else {
			Logger.log( LogLevel.WARN, "WakeLockManager::allowSleep",
					"Trying to allow sleep more than once :S, ignoring!" );
		}
	}

	/**
	 * remove listener
	 *
	 * @param listener listener to remove
	 */
	public void removeListener( SleepListener listener ) {
		synchronized ( this ) {
			if ( listeners.contains( listener )) {
				listeners.remove( listener );
			}
		}
	}
}
