package com.galvevo.actimate.power.listener;

/**
 * Three separate callbacks: a single value, a lower/upper pair, and an on/off flag.
 */
public interface IntValueListener {
	/**
	 * on value - when value changes
	 *
	 * @param value the value
	 */
	void onValue( int value );

	/**
	 * on range - when range changes
	 *
	 * @param lower lower range
	 * @param upper upper range
	 */
	void onRange( int lower, int upper );

	/**
	 * On toggle.
	 *
	 * @param on on?
	 */
	void onToggle( boolean on );
}
