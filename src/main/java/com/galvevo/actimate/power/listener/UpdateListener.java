/*
 * Declares one no-argument callback, onUpdate, that implementers must provide.
 */
package com.galvevo.actimate.power.listener;

public interface UpdateListener {

	/**
	 * on update
	 */
	void onUpdate();
}
