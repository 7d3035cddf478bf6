/*
 * Checks the sitting risk and help topic lists: each must hold one row per title plus any header
 * and footer rows, show the second topic's title and content, and toggle that content between gone
 * and visible on each tap. The test also checks that sitting risk's home item navigates up to the
 * main screen, that help's button beside the list starts the tutorial, and that the about screen
 * shows the name and version text.
 */
package com.galvevo.actimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.actimate.activities.AboutActivity;
import com.galvevo.actimate.activities.HelpActivity;
import com.galvevo.actimate.activities.MainActivity;
import com.galvevo.actimate.activities.SittingRiskActivity;
import com.galvevo.actimate.activities.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** Job 8: the sitting risk and help topic lists, sitting risk's up arrow, help's tutorial button and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class WikiScreensTest {

	@Before
	public void setUp() throws Exception {
		Phone.newProcess(RuntimeEnvironment.getApplication());
	}

	@Test
	public void topicListsExpandAndCollapseHelpRestartsTutorialAboutShowsVersion() {
		SittingRiskActivity risk = Robolectric.buildActivity(SittingRiskActivity.class).setup().get();
		ListView riskList = risk.findViewById(R.id.sittingRiskList);
		// The risk list is wrapped with one header and one footer, which is why 1 is passed as
		// first below; the help list has no header, so it gets 0.
		HeaderViewListAdapter withHeader = (HeaderViewListAdapter) riskList.getAdapter();
		assertEquals(1, withHeader.getHeadersCount());
		assertEquals(1, withHeader.getFootersCount());
		assertTopicsExpandOnTap(risk, riskList, 1, R.array.SittingRiskCategories, R.array.SittingRiskContent);
		// the action bar's up arrow asks the phone's activity manager to go up to the main screen
		Intent[] up = new Intent[1];
		// Installs a proxy as the activity client controller and keeps the previous one. For
		// navigateUpTo, the proxy stores args[1] as the up intent and answers whether it is
		// non-null; any other call gets false without its arguments being read.
		IActivityClientController phone = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
				IActivityClientController.class.getClassLoader(), new Class<?>[] {IActivityClientController.class},
				(proxy, method, args) -> method.getName().equals("navigateUpTo") && (up[0] = (Intent) args[1]) != null));
		try {
			// clickMenuItem returns whether the activity handled the home item.
			assertTrue(shadowOf(risk).clickMenuItem(android.R.id.home));
		} finally {
			// Restoring the controller in finally keeps the proxy from outliving this click, even
			// if the click throws.
			ActivityClient.setActivityClientController(phone);
		}
		// If navigateUpTo was never called, up[0] is still null and this line throws
		// NullPointerException.
		assertEquals(MainActivity.class.getName(), up[0].getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView helpList = help.findViewById(R.id.lv_help);
		assertTopicsExpandOnTap(help, helpList, 0, R.array.HelpCategories, R.array.HelpContent);
		// The tutorial button is taken as the second child of the list's parent, so this depends
		// on the order of views in the layout.
		View button = ((android.view.ViewGroup) helpList.getParent()).getChildAt(1);
		button.performClick();
		assertEquals(TutorialActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Actimate", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		// The expected text includes the "ver.: " prefix exactly.
		assertEquals("ver.: 1.0.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	/**
	 * first is the number of header rows. The count check assumes the list has as many footers as
	 * headers: for example, 10 titles with first 1 give 12 rows. Row first + 1 is the second
	 * topic, so both arrays need at least two entries, and getChildAt counts visible rows from the
	 * top of the unscrolled list.
	 */
	private static void assertTopicsExpandOnTap(Activity screen, ListView list, int first, int titlesId, int contentsId) {
		String[] titles = screen.getResources().getStringArray(titlesId);
		String[] contents = screen.getResources().getStringArray(contentsId);
		assertEquals(titles.length + 2 * first, list.getAdapter().getCount());
		View row = list.getChildAt(first + 1);
		assertEquals(titles[1], ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(contents[1], ((TextView) row.findViewById(R.id.wiki_content)).getText().toString());
		View content = row.findViewById(R.id.ll_content);
		assertEquals(View.GONE, content.getVisibility());
		row.performClick();
		// Visibility is checked only after Screen.frames has run for the screen.
		Screen.frames(screen);
		assertEquals(View.VISIBLE, content.getVisibility());
		// A second tap on the same row must collapse the content back to GONE.
		row.performClick();
		Screen.frames(screen);
		assertEquals(View.GONE, content.getVisibility());
	}
}
