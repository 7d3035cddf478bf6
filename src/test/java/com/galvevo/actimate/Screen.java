package com.galvevo.actimate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.galvevo.actimate.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the user and the phone's display do in the tests. */
final class Screen {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A start of the app by a user who has seen the tutorial. */
	static MainActivity startMain() {
		prefs().edit().putBoolean("flag_tutorial_seen", true).commit();
		UserSettings.getInstance(RuntimeEnvironment.getApplication()).loadPreferences();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static void tapDrawerEntry(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.drawer_list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The display draws the screen frame by frame, which moves slides and animations. */
	static void frames(Activity screen) {
		View root = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			root.draw(canvas);
		}
	}
}
