/*
 * Checks the popups MainActivity shows at start. stored writes the last-shown times and the prompt
 * count and then reloads UserSettings, so the next Screen.startMain acts on them.
 * ShadowAlertDialog.getLatestAlertDialog returns the last dialog created, so assertSame shows that
 * no new dialog appeared on that start.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.activities.SittingRiskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Job 11: the health-care tip and the rating prompt shown at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	static final long HOUR = 3600000L;

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
	}

	@Test
	public void healthCareTipEveryTwoHoursAndRatingPromptAfter36Hours() {
		long now = System.currentTimeMillis();
		String[] tips = app.getResources().getStringArray(R.array.Health_Care_popup_content);
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
		// The tip is run once for each button. With the skip box checked, both buttons turn popups
		// off; only the positive one opens SittingRiskActivity.
		for (int button : buttons) {
			// The last tip was 2 h and one minute ago, past its pause, and the rating was shown
			// just now, so only the tip is due.
			stored(now - 2 * HOUR - 60000, now, 0);
			MainActivity main = Screen.startMain();
			AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(tip.isShowing());
			assertTrue(Arrays.asList(tips).contains(shadowOf(tip).getMessage().toString()));
			((CheckBox) tip.findViewById(R.id.chb_skip)).setChecked(true);
			tip.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(tip.isShowing());
			assertFalse(UserSettings.getInstance(app).isPopupsEnabled());
			Intent more = shadowOf(main).getNextStartedActivity();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE ? SittingRiskActivity.class.getName() : null,
					more == null ? null : more.getComponent().getClassName());
			// Popups are turned back on and settings reloaded, yet this start shows no new dialog;
			// the next pass begins with popups on.
			Screen.prefs().edit().putBoolean("pref_key_popups", true).commit();
			UserSettings.getInstance(app).loadPreferences();
			Screen.startMain();
			assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());
		}

		// The tip was just shown and the rating 36 h and one minute ago with count 0, so only the
		// rating is due.
		stored(now, now - 36 * HOUR - 60000, 0);
		MainActivity main = Screen.startMain();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rating.isShowing());
		rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rating.isShowing());
		// The positive button starts a VIEW intent for the app's store page.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galvevo.actimate", store.getDataString());

		// A count of 3 is still below four, so the prompt shows; the negative button starts
		// nothing and the count rises to 4.
		stored(now, now - 36 * HOUR - 60000, 3);
		main = Screen.startMain();
		rating = ShadowAlertDialog.getLatestAlertDialog();
		rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rating.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(4, UserSettings.getInstance(app).getReminderCount());

		// With count 4 no prompt appears, although 36 h have passed.
		stored(now, now - 36 * HOUR - 60000, 4);
		Screen.startMain();
		assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The phone's stored times of the last tip and the last rating prompt, and the prompts' count. */
	private void stored(long healthCareShown, long ratingShown, int ratingCount) {
		// commit writes synchronously, so loadPreferences reads the new values at once.
		Screen.prefs().edit().putLong("health_care_last_shown", healthCareShown)
				.putLong("reminder_last_shown", ratingShown).putInt("app_reminder_count", ratingCount).commit();
		UserSettings.getInstance(app).loadPreferences();
	}
}
