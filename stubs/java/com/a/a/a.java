package com.a.a;

import android.content.Context;

/**
 * Stand-in for a shrunk analytics library that can't be had: TutorialActivity.onStop reports the
 * end of its session through it. Nothing is recorded or sent.
 */
public class a {
	public static void a(Context context) {
	}
}
