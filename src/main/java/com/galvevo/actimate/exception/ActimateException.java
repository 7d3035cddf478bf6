/*
 * Checked exception type for the app; its only constructor sets no message or cause.
 */
package com.galvevo.actimate.exception;

public class ActimateException extends Exception {
	// Parameterless Constructor
	public ActimateException() {

	}
}
