/*
 * Launches the activity that the manifest marks as launcher, as a phone's home screen would. It
 * then prints what opened on top, seven text views looked up by id name, and the drawer titles,
 * and renders the window to a PNG. It asserts nothing and fails only when a lookup, cast or write
 * throws.
 */
package com.galvevo.actimate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.actimate.model.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric plays the phone, launches the manifest's launcher
 * activity, prints what the main screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage limits resolution to this app's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the work posted during setup so the printed texts are the ones the screen shows
		// after it settles.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + launcher.getName());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A null intent means the launcher opened nothing further, which is printed as "nothing".
		System.out.println("Opened on top: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		for (String name : new String[] {"dateOfList", "header_current_state", "header_current_time",
				"header_sum_sitting_time", "header_sum_tracking_time", "evaluation_short_result", "versions_info"}) {
			// Ids are resolved by name at run time; a name that is not a view in this layout
			// leaves findViewById with nothing to return, and the run fails at getText.
			TextView view = activity.findViewById(activity.getResources().getIdentifier(name, "id", context.getPackageName()));
			System.out.println(name + ": " + view.getText());
		}
		ListView drawer = activity.findViewById(R.id.drawer_list);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// The cast expects every adapter item in the drawer to be a DrawerItem.
			System.out.println("drawer: " + ((DrawerItem) drawer.getAdapter().getItem(i)).getTitle());
		}

		View root = activity.getWindow().getDecorView();
		// The size comes from the decor view as laid out by setup; a zero width or height makes
		// createBitmap throw IllegalArgumentException.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory; if target/ is missing, FileOutputStream
		// throws FileNotFoundException.
		File png = new File("target/actimate-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
