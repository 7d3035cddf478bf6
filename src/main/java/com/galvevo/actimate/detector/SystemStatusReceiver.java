package com.galvevo.actimate.detector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.galvevo.actimate.power.listener.PowerStateListener;
import com.galvevo.actimate.service.WDService;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

import java.util.ArrayList;

/**
 * Singleton receiver that keeps the last known screen and charging state and passes screen and
 * power broadcasts on to registered PowerStateListeners.
 */
public class SystemStatusReceiver extends BroadcastReceiver {

	// Members
	private boolean registered = false;
	private boolean screenOn = true;
	private boolean charging = false;
	private IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	private ArrayList<PowerStateListener> listeners = new ArrayList<PowerStateListener>();
	private long screenOnTime;
	private long screenOffTime;
	private long powerConnectedTime;
	private long powerDisconnectedTime;

	private static SystemStatusReceiver instance;

	/**
	 * Constructor
	 */
	private SystemStatusReceiver( Context context ) {
		// Get the initial charging state
		Intent intent = context.registerReceiver( null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ));
		// Passing a null receiver returns the sticky battery intent without registering anything.
		// Only AC and USB count as charging; any other plug value, including the -1 default,
		// leaves charging false.
		int plugged = intent.getIntExtra( BatteryManager.EXTRA_PLUGGED, -1 );
		charging = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;

		// Get the initial screen status
		screenOn = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		// Both power timestamps start at construction time, while the screen timestamps stay 0
		// until the first screen broadcast.
		powerConnectedTime = System.currentTimeMillis();
		powerDisconnectedTime = System.currentTimeMillis();
	}

	/**
	 * getBatteryPercent.
	 *
	 * @param intent intent from which battery level is to be discovered
	 * @return percentage battery level
	 */
	public static float getBatteryPercent( Intent intent ) {
		// Float division, so a scale of 0 yields Infinity or NaN instead of throwing. Example:
		// level 45, scale 200 gives 22.5.
		return ((float)intent.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 ) /
				(float)intent.getIntExtra( BatteryManager.EXTRA_SCALE, -1 )) * 100f;
	}

	/**
	 * getInstance
	 * 
	 * @param context context
	 * @return SystemStatusReceiver
	 */
	public static SystemStatusReceiver getInstance( Context context ) {
		// The context is only used on the first call; later calls return the existing instance
		// whatever context they pass.
		if( instance == null ) {
			instance = new SystemStatusReceiver( context );
		}
		return instance;
	}

	/**
	 * addListener
	 * 
	 * @param listener listener
	 */
	public void addListener( PowerStateListener listener ) {
		// Uses the same lock that onReceive holds while dispatching, so the list cannot change
		// during a dispatch. Adding a listener twice has no effect.
		synchronized( listeners ) {
			if( listeners.contains( listener ) == false ) {
				listeners.add( listener );
			}
		}
	}

	/**
	 * register
	 * Registers this receiver with {@link WDService}
	 * 
	 * @param service the tracking service
	 */
	public void register( WDService service ) {
		// Screen on/off broadcasts only reach receivers registered at runtime, so this filter has
		// to be registered in code.
		screenFilter.addAction( Intent.ACTION_SCREEN_OFF );
		screenFilter.addAction( Intent.ACTION_POWER_CONNECTED );
		screenFilter.addAction( Intent.ACTION_POWER_DISCONNECTED );
		screenFilter.addAction( Intent.ACTION_BATTERY_CHANGED );
		service.registerReceiver( this, screenFilter );
		registered = true;
	}

	/**
	 * isScreenOn
	 * 
	 * @return true if the screen is on, false otherwise
	 */
	public boolean isScreenOn( ) {
		return screenOn;
	}

	/**
	 * removeListener
	 * 
	 * @param listener the listener to remove
	 */
	public void removeListener( PowerStateListener listener ) {
		synchronized( listeners ) {
			if( listeners.contains( listener )) {
				listeners.remove( listener );
			}
		}
	}

	/**
	 * unregister
	 * Unregisters this receiver from {@link WDService}
	 * 
	 * @param service the tracking service
	 */
	public void unregister( WDService service ) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so call
		// this only after register.
		service.unregisterReceiver( this );
		registered = false;
	}

	public boolean isCharging ( ) {
		return charging;
	}

	/**
	 * On receive. this is called when power is connected or disconnected,
	 * when the screen goes off, and when the screen comes on.
	 * 
	 * @param context Context.
	 * @param intent Intent
	 */
	@Override
	public void onReceive( Context context, Intent intent ) {
		// Synchronise the incoming broadcast with all listeners
		synchronized( listeners ) {
			// State fields are updated before listeners are called, so listeners reading
			// isScreenOn or isCharging see the new value. Listeners run while the lock is held.
			// Adding or removing a listener from inside a callback changes the list mid-loop and
			// throws ConcurrentModificationException.
			if( intent.getAction().equals( Intent.ACTION_SCREEN_OFF )) {
				screenOn = false;
				screenOffTime = System.currentTimeMillis();
				for( PowerStateListener listener: listeners ) {
					listener.onScreenOff();
				}
			} else if( intent.getAction().equals( Intent.ACTION_SCREEN_ON )) {
				screenOn = true;
				screenOnTime = System.currentTimeMillis();
				for( PowerStateListener listener: listeners ) {
					listener.onScreenOn();
				}
			} else if( intent.getAction().equals( Intent.ACTION_POWER_DISCONNECTED )) {
				charging = false;
				powerDisconnectedTime = System.currentTimeMillis();
				for( PowerStateListener listener: listeners ) {
					listener.onPowerDisconnected();
				}
				Logger.log( LogLevel.VERBOSE, "SystemStatusHandler::onReceive", "Power disconnected" );
			} else if( intent.getAction().equals( Intent.ACTION_POWER_CONNECTED )) {
				charging = true;
				powerConnectedTime = System.currentTimeMillis();
				for( PowerStateListener listener: listeners ) {
					listener.onPowerConnected();
				}
				Logger.log( LogLevel.VERBOSE, "SystemStatusHandler::onReceive", "Power connected" );
			} else if( intent.getAction().equals( Intent.ACTION_BATTERY_CHANGED )) {
				getBatteryPercent( intent );
			} else if( intent.getAction().equals( Intent.ACTION_AIRPLANE_MODE_CHANGED )) {
				Logger.log( LogLevel.VERBOSE, "SystemStatusHandler::onReceive", "Airplane mode changed" );
			} else if( intent.getAction().equals( Intent.ACTION_BATTERY_LOW )) {
				Logger.log( LogLevel.VERBOSE, "SystemStatusHandler::onReceive", "Battery Low" );
			} else if( intent.getAction().equals( Intent.ACTION_REBOOT )) {
				Logger.log( LogLevel.VERBOSE, "SystemStatusHandler::onReceive", "Reboot" );
			} else if( intent.getAction().equals( Intent.ACTION_SHUTDOWN )) {
				Logger.log( LogLevel.VERBOSE, "SystemStatusHandler::onReceive", "Shutdown" );
			}
		}
	}
}
