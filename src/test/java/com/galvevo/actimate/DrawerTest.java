/*
 * Checks the navigation drawer of MainActivity row by row and entry by entry. Each row's title
 * must match main_nav_drawer_strings; the first four rows carry an icon, and of the last four only
 * the eighth shows the bottom divider. choose opens the drawer, taps an entry and expects it
 * closed again, and the test reads what each tap started from the activity's shadow: the home
 * fragment, four screens, a share, two feedback mails and the about screen.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.actimate.activities.*;
import com.galvevo.actimate.activities.home.HomeScreenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: the drawer's entries and what each opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess(RuntimeEnvironment.getApplication());
		main = Screen.startMain();
	}

	@Test
	public void entriesShowAndEachOpensItsScreenOrActionThenTheDrawerCloses() {
		ListView list = main.findViewById(R.id.drawer_list);
		String[] names = main.getResources().getStringArray(R.array.main_nav_drawer_strings);
		assertEquals(8, list.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			if (i < 4) {
				assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
			} else {
				assertEquals(i == 7 ? View.VISIBLE : View.GONE, row.findViewById(R.id.nav_drawer_bottom_divider).getVisibility());
			}
		}

		ShadowActivity shadow = shadowOf(main);
		choose(0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof HomeScreenFragment);
		Class<?>[] screens = {null, SittingRiskActivity.class, ReminderActivity.class, SettingsActivity.class, HelpActivity.class};
		for (int i = 1; i < 5; i++) {
			choose(i);
			// Entry 2 starts its screen for a result, and such starts are queued apart from plain
			// ones, so it is read from that queue.
			Intent opened = i == 2 ? shadow.getNextStartedActivityForResult().intent : shadow.getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}

		choose(5);
		// The started intent wraps the share under EXTRA_INTENT, so the action and text are read
		// from the inner intent.
		Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.recommend_text), share.getStringExtra(Intent.EXTRA_TEXT));

		String[] bodies = new String[2];
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
		// Entry 6 is chosen twice: the positive button yields a mail whose body holds the device
		// details checked below, the negative one a mail without them.
		for (int b = 0; b < 2; b++) {
			choose(6);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(buttons[b]).performClick();
			// Idling the main looper runs the messages the click posted, so the dialog is gone and
			// the chooser started before the asserts.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			Intent chooser = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", mail.getType());
			bodies[b] = mail.getStringExtra(Intent.EXTRA_TEXT);
		}
		for (String info : new String[] {"Android SDK: ", "Device: ", "Model: ", "Product: "}) {
			assertTrue(bodies[0].contains(info));
			assertFalse(bodies[1].contains(info));
		}

		choose(7);
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	private void choose(int position) {
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		Screen.frames(main);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		Screen.tapDrawerEntry(main, position);
		Screen.frames(main);
		// isDrawerVisible is also true while the drawer is still sliding, so this fails unless the
		// close has fully finished.
		assertFalse("drawer closed after entry " + position, drawer.isDrawerVisible(GravityCompat.START));
	}
}
