/*
 * Starts MainActivity once in a fresh Robolectric application and checks four effects of a first
 * run: the date header reads Today, the next started activity is the tutorial, BAT/global.nn
 * exists in the files directory with content, and the next started service is WDService.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.activities.TutorialActivity;
import com.galvevo.actimate.service.WDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Job 1: the launcher starts, opens the tutorial on a first run, copies the core's files, shows
 * today and starts tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// No tutorial-seen flag is set here, unlike the other start tests, so MainActivity meets a
		// first run.
		Phone.newProcess(app);
	}

	@Test
	public void firstStartShowsTodayOpensTutorialAndStartsTracking() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Today", ((TextView) main.findViewById(R.id.dateOfList)).getText().toString());
		assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// File.length() is 0 for a missing file, so this one check covers both that the file was
		// written and that it is not empty.
		assertTrue(new File(main.getFilesDir(), "BAT/global.nn").length() > 0);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(WDService.class.getName(), service.getComponent().getClassName());
	}
}
