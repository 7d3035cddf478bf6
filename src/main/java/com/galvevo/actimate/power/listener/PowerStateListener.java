package com.galvevo.actimate.power.listener;

/**
 * PowerStateListener - Interface to be implemented if you need to know about connect and disconnect of power cord, turning the screen on and off
 */
public interface PowerStateListener {
	/**
	 * Called from SystemStatusReceiver.onReceive while its listener lock is held.
	 */
	void onScreenOff();

	void onScreenOn();

	void onPowerConnected();

	void onPowerDisconnected();
}
