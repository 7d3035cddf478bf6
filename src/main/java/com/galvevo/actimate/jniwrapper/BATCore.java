/*
 * A thin JNI binding in which every method except the public constructor is native and lives in
 * the MMNeuralNetwork library. The static block loads that library when the class is initialised,
 * before any instance exists. Callers feed samples through addValues and read results and state
 * through the getters.
 */
package com.galvevo.actimate.jniwrapper;

public class BATCore {

	private native void constructor(String workingDir, String batPath, boolean useHMM, boolean useCache);
	
	public native void destructor();
	
	public native int addValues(float valueX, float valueY, float valueZ, int timeStamp);
	
	public native float getLastDetectedActivityAccuracy();
	
	public native float getSampleRateCurrentSet();
	
	public native int getDurationCurrentSet();
	
	public native float[] getNeuralInputsCurrentSet();
	
	public native void setPersonalData(int age, int size, float weight, boolean isFemale);
	
	public native void setPowerConnected(boolean connected);
	
	public native void setDisplayOn(boolean displayOn);
	
	public native float[] getLastNNOutputs();
	
	public native boolean isPhoneInactive();
	
	public native float getMaxInactivityValue();
	
	public native void appGoesToSleep();
	
	public native void saveState();
	
	public native int getLastStepDuration();
	
	public BATCore(String workingDir, String batPath, boolean useHMM, boolean useCache){
		// Java constructors cannot be native, so the public one passes its four arguments to the
		// private native method.
		constructor(workingDir, batPath, useHMM, useCache);
	}
	
	static {
		System.loadLibrary("MMNeuralNetwork");
	}
}
