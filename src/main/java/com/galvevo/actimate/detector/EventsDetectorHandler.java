/*
 * Singleton that feeds accelerometer samples into a BATCore instance and turns the packed result
 * codes it returns into activity changes, transitions and inactivity toggles. Each activity is
 * recorded as an ActivityEntry row through WatchdogDataSource. Construction resumes the last
 * stored entry or opens a fresh one; start creates the core and registers the sensor, and stop
 * saves the entry and tears the core down. Listeners added with addListener are kept in a static
 * list and receive onValue, onRange and onToggle calls. A 3 s timer armed by startIdleTimer works
 * as a watchdog: if no sample cancels it, ServiceResumeCallback posts AccelerometerReviver to
 * re-register the sensor.
 */
package com.galvevo.actimate.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.galvevo.actimate.UserSettings;
import com.galvevo.actimate.data.watchdog.WatchdogDataSource;
import com.galvevo.actimate.power.listener.IntValueListener;
import com.galvevo.actimate.power.listener.PowerStateListener;
import com.galvevo.actimate.jniwrapper.BATCore;
import com.galvevo.actimate.model.ActivityEntry;
import com.galvevo.actimate.share.DelayedCallback;
import com.galvevo.actimate.net.HttpPostTask;
import com.galvevo.actimate.net.LogLevel;
import com.galvevo.actimate.net.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class EventsDetectorHandler implements SensorEventListener, PowerStateListener
{
	private final int    maxRetries               = 10;
	/**
	 * Static, so registered listeners stay in place across release and a later getInstance; add,
	 * remove and the snapshot in changeActivity all lock on this list.
	 */
	private static ArrayList<IntValueListener>   listeners   =  new ArrayList<IntValueListener>();
	private static EventsDetectorHandler instance              = null;
    private              String[]     mActivityNames;                             // names of activity types
	private              Context      context                 = null;
    private              Handler      handler                 = null;
	private              int          samplingDelay           = SensorManager.SENSOR_DELAY_GAME; // update interval for sensor data
    /**
     * Last inactivity flag reported by the core. It starts true, so a first result that is not
     * inactive triggers onToggle(false).
     */
    private              boolean      inactive                = true;
	/**
	 * Id given to the next ActivityEntry that is opened: one past the id of the entry loaded at
	 * construction, or 0 when none was loaded.
	 */
	private              int          nextEventId;
	private              ActivityEntry currentEvent            = null;
	/**
	 * Wall-clock ms of the last database write; updateEvent compares against it so unforced writes
	 * happen at most once every 20 s.
	 */
	private              long         lastSaveTime;
	private              int          currentActivity;                            // current activity type
	private              long         lastChangeTime;                             // Time of last detection result in milliseconds as reported by System.currentTimeMillis()
	private              boolean      listening               = false;
	private              SensorManager sensorManager           = null;
	private              Sensor       accelerometer           = null;
    private              DelayedCallback idleTimer            = null;
    /**
     * Watchdog timer armed by startIdleTimer. Each accelerometer sample cancels it, and if it
     * expires ServiceResumeCallback revives the sensor.
     */
    private           DelayedCallback sensorTimer         = null;
    private              boolean      screenOn;
    private              boolean      logEnabled              = true;
	private              long         lastLogTime             = 0;
	/**
	 * True while the core reports a transition between activities; PowerSaverHandler reads it
	 * through isTransitioning.
	 */
	private              boolean      transitioning            = false;
	private              DecimalFormat valueFormat             = null;			/** Format for numerical values (Makes sure that . is always interpreted as decimal mark)*/
	private              DecimalFormat timeFormat              = new DecimalFormat("#.#");
	private              long startTime;
	private long lastSensorTime;
	/**
	 * Serializes onSensorChanged, so one sample is fully processed before the next one starts.
	 */
	private              final    Object mSensorLock       = new Object();
	private SystemStatusReceiver statusReceiver         =null;
	private BATCore batCore;

    private              int counter = 0;
	
	/**
	 * Counts watchdog expiries; ServiceResumeCallback increments it.
	 */
	int timeoutCount;

	// Restarts the accelerometer when it stopped delivering data.
	private final Runnable mReviveRunnable = new AccelerometerReviver(this);

	private EventsDetectorHandler(Context c) {

        context = c;
		handler = new Handler();
		idleTimer = new DelayedCallback();
		sensorTimer = new DelayedCallback();
        sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    mActivityNames = ActivityEntry.getActivityNames(c);

	    // Grouping is set to a comma, but the #.##### pattern has no grouping, so for example
	    // 1.234567 prints as 1.23457.
	    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
	    symbols.setDecimalSeparator('.');
	    symbols.setGroupingSeparator(',');
	    valueFormat = new DecimalFormat("#.#####", symbols);
	    
	    /*
	     * Get currentEvent based on last entry in the database
	     */
	    long currentTime;
	    long lastEndTime;
	    WatchdogDataSource watchdogDB = new WatchdogDataSource(c);
		watchdogDB.open();	    
	    // Only the first entry returned is used; an empty list leaves lastEvent null.
	    ArrayList<ActivityEntry> activities = watchdogDB.getRecentEvents(2);
	    watchdogDB.close();
	    ActivityEntry lastEvent = (activities.size() > 0) ? activities.get(0) : null;
	    
		if (lastEvent != null)
		{
			// Ids continue after the loaded entry, so new entries do not reuse its id.
			nextEventId =  lastEvent.getId() + 1;
		}
		else
		{
			nextEventId = 0;
		}
		
	    // Tentatively resume the loaded entry, keeping its id.
	    currentEvent = lastEvent;
	    lastEndTime = 0;
	    if (lastEvent != null)
	    {
	    	lastEndTime = lastEvent.getEndTime();
	    	// Treat the loaded end time as the last save, so the 20 s throttle in updateEvent
	    	// counts from it.
	    	lastSaveTime = lastEndTime;
	    }
	    currentTime = System.currentTimeMillis();
	    
	    // Older than 3 min (180000 ms), or nothing loaded, opens a new type-8 entry. For example,
	    // a last end 200000 ms ago is too old, while one 100000 ms ago is resumed.
	    if (currentTime - lastEndTime > 3 * 60 * 1000 || currentEvent == null)
	    {
	    	currentEvent = new ActivityEntry((short)8);
	    	currentEvent.setId(nextEventId);
	    	nextEventId++;
	    	currentEvent.setStartTime(System.currentTimeMillis());
	    	currentEvent.setEndTime(System.currentTimeMillis());
	    	Logger.log(LogLevel.WARN, "EventsDetectorHandler::EventsDetectorHandler", "Last activity TOO OLD. Creating new.");
	    	lastSaveTime = currentTime;
	    } 
	    
	    // currentActivity mirrors the current entry's type, so changeActivity reacts only to a
	    // real change.
	    currentActivity = currentEvent.getType();
	    lastChangeTime   = currentTime;
 
    }

	
	/**
	 * Creates the instance on the first call only; the context passed to later calls is ignored
	 * until release clears it.
	 */
	public static EventsDetectorHandler getInstance(Context context) {
		if (instance == null) {
			instance = new EventsDetectorHandler(context);
		} 
		return instance;	
	}
	
	/**
	 * Builds a ||-separated record: the core's neural inputs, then its last outputs, each
	 * comma-joined with valueFormat, then a readable summary with <br> breaks. Running time is
	 * divided as an integer before formatting, so 2500 ms becomes 2s.
	 */
	private String buildLogMessage(BATCore core, String activityname, int runningtime) {
		  
		float sampleRate = core.getSampleRateCurrentSet();
		int sampleDuration = core.getDurationCurrentSet();
		float[] values = core.getNeuralInputsCurrentSet();
		float[] outputs = core.getLastNNOutputs();
		float InactivityValue = core.getMaxInactivityValue();
		float NextActivityAccuracy = core.getLastDetectedActivityAccuracy();
		boolean inactive = core.isPhoneInactive();
		int lastStepDur = core.getLastStepDuration();
		
	    String message = "BAT_DATA||";
	    for (int i=0; i<values.length; ++i) {
	        message += valueFormat.format(values[i]);
	        if (i != values.length - 1) {
	        	message += ",";
	        }
	    }
	    message += "||";
	    for (int i=0; i<outputs.length; ++i) {
	        message += valueFormat.format(outputs[i]);
	        if (i != outputs.length - 1) {
	        	message += ",";
	        }
	    }
	    message += "||";
	    message += "Current Activity: " + activityname;
	    message += ", Accuracy Next Activity: " + (NextActivityAccuracy) + "<br>";
	    message += ", TimeLast2Steps: " + (lastStepDur) + "<br><br>";
	    message += "Inactive State: " + inactive + "";
	    message += ", Inactivity Accumulated Movement in Time Window:" + Float.toString(InactivityValue) + "<br>";
	    message += "Running Time: " + timeFormat.format(runningtime / 1000) + "s.";
	    message += ", Sample Rate: " + timeFormat.format(sampleRate) + "Hz.";
	    message += ", Sample Duration: " + timeFormat.format(sampleDuration) + "ms.";
	    return message;
	}
	
	/**
	 * Stops the sensor, drops the sensor manager and clears the singleton, so the next getInstance
	 * rebuilds its state from the database. Requires that an instance exists.
	 */
	public static void release()
	{
		instance.stopSensor();      
		instance.releaseSensorManager();	
		instance = null;
	}
	
	/**
	 * Handles each result from the core. On a new type it closes and saves the current entry,
	 * opens the next one, notifies listeners and forces a save. On the same type it only extends
	 * the current entry, which is then saved at most every 20 s.
	 */
	private void changeActivity(int activity) {
        short changedToType = (short) activity;
	
		if (changedToType != currentActivity)
		{
			currentActivity = changedToType;
			
			// The end time checked below is the current entry's stored end. If more than 40 s have
			// passed since it and the switch is not to type 8, the stale end is kept rather than
			// stretching the entry over the gap.
			long activityEndingTime = currentEvent != null? currentEvent.getEndTime(): System.currentTimeMillis();
			
			/*
			 * If one change to another activity type, the activty timestamp for the ending one is not updated in mCurrentEvent.
			 * Do it now.
			 */
			if (System.currentTimeMillis() - activityEndingTime > 40 * 1000 && currentActivity != 8)
			{
				
				Logger.log(LogLevel.DEBUG, "EventsDetectorHandler::changedActivity", "Event ending time not updated because the thread was offline for a while");
			}
			else {
				// A switch to type 8 backdates the end by 240 s, but not to before the entry's
				// start. For example, start 1000000 and now 1300000 give an end of 1060000, and
				// the new type-8 entry then starts at 1060000.
				if (changedToType == 8) {
					activityEndingTime = Math.max(currentEvent.getStartTime(), System.currentTimeMillis() - 240 * 1000);
					currentEvent.setEndTime(activityEndingTime);
				}
				else {
					activityEndingTime = 0;
					currentEvent.setEndTime(System.currentTimeMillis());					
				}
			}
			// Entries whose span is not positive are not written.
			if (currentEvent.getStartTime() < currentEvent.getEndTime())
				// Save event that just ended, with the end time set above
				saveEventToDB(currentEvent, context, true);
			
			// A new entry with the next id is opened only when the type differs from the current
			// entry's type; otherwise the existing entry keeps growing.
			if (changedToType != currentEvent.getType())
			{
				currentEvent = new ActivityEntry(changedToType);
				currentEvent.setId(nextEventId);
				nextEventId++;
				if (changedToType == 8)
					currentEvent.setStartTime(activityEndingTime);
				else
					currentEvent.setStartTime(System.currentTimeMillis());
			}
			currentEvent.setEndTime(System.currentTimeMillis());

	        Logger.log(LogLevel.DEBUG, "EventsDetectorHandler::changedActivity", 
	        		"Movement detected - " + currentEvent.getLabel(context));

	        // Notify listeners
			IntValueListener[] listenerArray;
			// Iterating a snapshot array lets a listener add or remove listeners during onValue
			// without disturbing the loop; the lock is reentrant for the same thread.
			synchronized (listeners)
			{
				listenerArray = listeners.toArray(new IntValueListener[listeners.size()]);
	        	Logger.log(LogLevel.DEBUG, "EventsDetectorHandler::changedActivity", "Changed activity to "
			    	+ ActivityEntry.getActivityNames(context)[changedToType]);
				for (IntValueListener listener:listenerArray)
				{
					listener.onValue(changedToType);
				}
			}	
			
				// The forced save writes the newly opened entry at once and resets the 20 s
				// throttle.
				updateEvent(currentEvent, context, true);
		} 
		else if (currentEvent != null)
		{
				// Same type: an unforced update, written only once 20 s have passed since the last
				// save.
				updateEvent(currentEvent, context, false);
		}
	}
	
	private void sendLog(SensorEvent event, int activity, int runningTime)
    {

	    // Sensor timestamps are in nanoseconds, so this sends at most one log per 0.5 s of sensor
	    // time.
	    if (event.timestamp - lastLogTime > 500000000) 
	    {
			lastLogTime = event.timestamp;
		    String activityName;
		    // An index beyond the name table is labelled Error instead of causing an out-of-range
		    // access.
		    if (activity < mActivityNames.length)
		    	activityName = mActivityNames[activity];
		    else
		    	activityName = "Error";
		    String message = buildLogMessage(batCore, activityName, runningTime);
		    // Exceptions thrown while starting the post are logged, and sample processing carries
		    // on.
		    HttpPostTask poster = new HttpPostTask("http://203.0.113.10/batlog/log.php?dest=bat");
		    try {
		    	poster.execute(message); 
		    } catch (Exception e) {
		    	Logger.logException(e);
		    }
	    }
    }
	
	/**
	 * Creates the core with the app's files directory for both path arguments and the current
	 * screen and charging state, then sets fixed personal data values.
	 */
	private void initCore(Context context)
	{
		String path = context.getApplicationContext().getFilesDir().getAbsolutePath();
		SystemStatusReceiver statusReceiver = SystemStatusReceiver.getInstance(context);
		batCore = new BATCore(path, path, statusReceiver.isScreenOn(), statusReceiver.isCharging());
		batCore.setPersonalData(25, (short)180, 70.f, false);
	}

	/**
	 * Clearing batCore lets start create a fresh core and stops updateEvent from calling
	 * saveState.
	 */
	private void destroyCore()
	{
		batCore.destructor();
		batCore = null;
	}
	
	final void startSensor(){
		// Reset so that the first sample after registration becomes time zero for the millisecond
		// offsets passed to the core.
		firstSampleSeen = false;
		sensorManager.registerListener(this, accelerometer, samplingDelay);
        listening = true;
	}
	
	final void stopSensor() {
        // Guards against unregistering twice; listening is cleared only here.
        if (listening)
        {
        	sensorManager.unregisterListener(this, accelerometer);
        	listening = false;
        }
	}

    boolean firstSampleSeen;
    long firstSampleTime;

    /**
     * Duplicates are ignored, so each listener receives each notification once.
     */
    public void addListener(IntValueListener l) {
		synchronized (listeners) {
			if (listeners.contains(l)==false) {
				listeners.add(l);
			}
		}
	}
	
	public ActivityEntry getCurrentEvent()
	{
		return currentEvent;
	}
	
    /**
     * Sets the entry's end to now before saving, so a forced call always closes the entry at the
     * current time. It then marks the settings as updated and has the core save its state.
     */
    void updateEvent(ActivityEntry event, Context c, boolean forceUpdate)
    {
		long now = System.currentTimeMillis();
		// Write to the database only when forced or at most every 20 seconds
		if (forceUpdate || now - lastSaveTime > 20 * 1000) {
			event.setEndTime(now);
			saveEventToDB(event, c, forceUpdate);
			lastSaveTime = now;
			UserSettings.getInstance(c).markDbUpdated();
			
			if (batCore != null)
				batCore.saveState();
		}
    }
    
    
    public void setLogEnabled(boolean logEnabled)
    {
    	this.logEnabled = logEnabled;
    }


    /**
     * Each sample cancels the watchdog and, when a core is present, is passed in as x, y, z and ms
     * since the first sample. The returned int packs flags and indices. For example, 0x50A03 means
     * results are ready (0x800), a transition is under way (0x200), the phone is not inactive
     * (0x400 clear), the current index is 3 and the target index is 5, both looked up in
     * ACTIVITY_INDICES.
     */
    @Override
	public void onSensorChanged(SensorEvent event) {

		synchronized (mSensorLock) {
	    	Sensor sensor = event.sensor;
            if (firstSampleSeen == false) {
                firstSampleSeen = true;
                firstSampleTime = event.timestamp;
            }
	    	if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	            long now = System.currentTimeMillis();
	    		int runningTime = (int) (now - startTime);
	    		
	    		lastSensorTime = now;

	    		if (sensorTimer.isPending()) {
	    			sensorTimer.cancel();
	    		}

	            if (batCore != null) {
	            	// The timestamp difference is in nanoseconds; dividing by 1000000 gives ms, so
	            	// 2500000000 ns becomes 2500.
	            	int value = batCore.addValues(event.values[0], event.values[1], event.values[2], (int) ((event.timestamp - firstSampleTime) / 1000000L));

	            	boolean resultsAvailable = (value & 0x800) != 0;
	            	if (resultsAvailable) {
	            		boolean bInactive = (value & 0x400) != 0;	            		
		            	if (bInactive != inactive) {
		            		inactive = bInactive;
		                    Logger.log(LogLevel.VERBOSE, "EventDetectorHandler::onSensorChanged", "Sensor Inactive Modus changed, inactive: " + bInactive);		            		
		            		for (IntValueListener listener:listeners) {
		    					listener.onToggle(inactive);
		    				}			            	    		
		            	}
	            		
	            		// Updated on every result, not only when the activity changes.
	            		lastChangeTime = now;
	            		
	            		boolean isTransActivity = (value & 0x200) != 0;
	            		int activity = ActivityEntry.ACTIVITY_INDICES[value & 0xFF];
	            		// Listeners receive onRange only when a transition starts; when it ends,
	            		// the flag is simply cleared.
	            		if (isTransActivity != this.transitioning) {
	            			if (isTransActivity) {
		            			this.transitioning = true;
		            			int activityTo = ActivityEntry.ACTIVITY_INDICES[(value >> 16) & 0xFF];            			
		            			synchronized (listeners) {
			        	        	Logger.log(LogLevel.DEBUG, "EventsDetectorHandler::onSensorChanged", "Start transition from "
			        			    	+ ActivityEntry.getActivityNames(context)[activity] + " to " + ActivityEntry.getActivityNames(context)[activityTo]);
		            				for (IntValueListener listener:listeners) {
		            					listener.onRange(activity, activityTo);
		            				}
		            			}
	            			} else {
	            				this.transitioning = false;
	            			}
	            		}
	            		// Runs for every result, so an unchanged activity still extends and
	            		// periodically saves the current entry.
	            		changeActivity(activity);

	            		if (logEnabled) 
	            			sendLog(event, activity, runningTime);
	            	}
	            }
	    	}
		}
    }


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

    /**
     * Does nothing while the sensor is registered, and keeps a core that is still there.
     * startTime is the base for runningTime in the logs.
     */
    public void start(Context context){       
        if (listening == false) {
        	if (batCore == null)
        		initCore(context);
        	startTime = System.currentTimeMillis();
        	lastSensorTime = System.currentTimeMillis();
            // The receiver is taken with the context given to the constructor; the argument of
            // this method only reaches initCore.
            statusReceiver = SystemStatusReceiver.getInstance(this.context);
            statusReceiver.addListener(this);
            startMonitoring();
        }
	}
	
	public void removeListener(IntValueListener l) {
        synchronized (listeners) {
			listeners.remove(l);
		}
    }
	
	
	//the same event may be updated multiple times - so need to do some checks
	void saveEventToDB(ActivityEntry currentEvent, Context context, boolean forceSave)
	{
		
		// Unforced saves of entries whose getDuration is below 20 are skipped.
		if( currentEvent != null && context != null)
		{
			if (forceSave == false && currentEvent.getDuration()  < 20)
				return;
	    	WatchdogDataSource watchdogDB = new WatchdogDataSource(context);
			watchdogDB.open();

			// Tries updateEvent first and inserts with saveEvent only when it returns false.
			if (watchdogDB.updateEvent(currentEvent) == false)
			{
				watchdogDB.saveEvent(currentEvent);
				Logger.log(LogLevel.DEBUG, "EventsDetectorHandler::saveEventToDB", "Saved WatchdogActivity: " + currentEvent.getLabel(context));
			}
			else
			{
				Logger.log(LogLevel.DEBUG, "EventsDetectorHandler::saveEventToDB", "Updated WatchdogActivity: " + currentEvent.getLabel(context));
			}
			 watchdogDB.close();
		}
		
	}


    public void stop() {      
        
        // The core also outlives stopMonitoring, e.g. while the charger is connected.
        if (batCore != null) {
        	// The entry is saved before the core is destroyed, so updateEvent can still call
        	// saveState.
        	saveCurrentEvent();
            stopMonitoring();
            statusReceiver.removeListener(this);
            destroyCore();
        }
	}
    
    public boolean isInactive() {
    	return inactive;
    }
    

    /**
     * Arms a 3 s watchdog on sensorTimer; if no sample cancels it, ServiceResumeCallback revives
     * the sensor and arms it again.
     */
    void startIdleTimer() {
        sensorTimer.scheduleCallback(3000, new ServiceResumeCallback(this));
    }


	/**
	 * Tells the core the display is off, so it needs a core, which exists only after start.
	 */
	@Override
	public void onScreenOff() {
		if (listening && screenOn == false) {
			startIdleTimer();
		}
		batCore.setDisplayOn(false);
	}


	@Override
	public void onScreenOn() {
		batCore.setDisplayOn(true);
		if (screenOn) {
			idleTimer.cancel();
		}
	}
	

	/**
	 * The Runnable runs on the Looper of the thread that constructed the detector, 300 ms after
	 * this call.
	 */
	void scheduleRevive() {
		handler.postDelayed(mReviveRunnable, 300);
	}
	
    public void stopMonitoring() {
    	// Stops activity detection, unregisters the sensor listener and saves the current event.
    	
    	sensorTimer.cancel();
    	idleTimer.cancel();
    	// Removing a pending revive keeps it from re-registering the sensor after monitoring has
    	// stopped.
    	handler.removeCallbacks(mReviveRunnable);
    	stopSensor();
    	if (batCore != null)
    		batCore.appGoesToSleep();
        saveCurrentEvent();
    }
    
    public void startMonitoring() {
        startSensor();
        startIdleTimer();
    }


	/**
	 * Saves and stops first, then forces type 8, which writes the closing entry, opens a type-8
	 * one and notifies listeners, and then informs the core.
	 */
	@Override
	public void onPowerConnected() {
		stopMonitoring();
		changeActivity(8);
		batCore.setPowerConnected(true);
	}


	@Override
	public void onPowerDisconnected() {
		batCore.setPowerConnected(false);
	}

	public boolean isTransitioning() {
		return transitioning;
	}

	public void releaseSensorManager() {
		sensorManager = null;
	}
    
    /**
     * A forced update that closes the current entry at the current time and writes it.
     */
    public void saveCurrentEvent()
    {
		updateEvent(currentEvent, context, true);
    }

	
}
