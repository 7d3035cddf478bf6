/*
 * Checks that the share picture item on the main and evaluation screens writes a JPEG as wide as
 * the share template into the cache, then starts a chooser. The chooser's send intent must stream
 * that file through the provider URI, and its first extra intent must carry the file's path. A
 * second test opens the file through the content resolver, expects it to be handed out read-only,
 * and expects a path that climbs out of the cache folder to be refused.
 */
package com.galvevo.actimate;

import static com.galvevo.actimate.HomeScreenTest.MINUTE;
import static com.galvevo.actimate.HomeScreenTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.galvevo.actimate.activities.EvaluationActivity;
import com.galvevo.actimate.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Job 6: the share item of the main and the evaluation screen writes the day as a JPEG to the
 * cache and offers it through the app's provider in a chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The provider URI for share.jpg in the cache folder; assertShared expects it as the stream
	 * extra, and the provider test opens it directly.
	 */
	private static final Uri SHARED = Uri.parse("content://com.galvevo.actimate.provider/share.jpg");
	private Application app;
	private File image;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.newProcess(app);
		// TutorialTest shows that a first start opens the tutorial from the main screen, which
		// would then be the next started activity that assertShared reads instead of the chooser.
		UserSettings.getInstance(app).setTutorialSeen();
		image = new File(app.getCacheDir(), "share.jpg");
	}

	/**
	 * Nothing idles the looper between the menu click and this read, so the click must have
	 * written the file completely before it returns.
	 */
	private void assertShared(Activity activity) throws IOException {
		byte[] jpeg = Files.readAllBytes(image.toPath());
		// The first two bytes must be the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// inJustDecodeBounds reads only the template's size without decoding pixels; the shared
		// picture is then fully decoded and must match that width exactly.
		BitmapFactory.Options template = new BitmapFactory.Options();
		template.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(app.getResources(), R.drawable.share_template, template);
		assertEquals(template.outWidth, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

		// The chooser must be the very next activity started after the click, so sharing may start
		// nothing before it.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(SHARED, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Only the first initial intent is checked; its "path" extra is the plain file path rather
		// than the content URI.
		Intent save = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("com.galvevo.companion.activities.ACTION_SAVE_PICTURE", save.getAction());
		assertEquals(image.getPath(), save.getStringExtra("path"));
	}

	@Test
	public void shareItemsWriteTheDayAndOfferItInAChooser() throws Exception {
		// Two stored entries meeting three minutes ago cover the last five minutes, so the day
		// being drawn is not empty.
		long now = HomeScreenTest.nowInToday();
		store(app, 0, now - 5 * MINUTE, now - 3 * MINUTE);
		store(app, 2, now - 3 * MINUTE, now);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.share_picture);
		assertShared(main);

		// Deleting the file means the second check can only pass if the evaluation screen writes
		// it anew.
		image.delete();
		// The footer tap starts the evaluation screen, which is then built from that intent, so it
		// receives whatever the main screen put into it.
		main.findViewById(R.id.ll_footer).performClick();
		EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(evaluation).clickMenuItem(R.id.share_picture);
		assertShared(evaluation);
	}

	@Test
	public void providerOpensCacheFilesReadOnlyAndRefusesOthers() throws Exception {
		// Only the two marker bytes are written, which gives the read below a known first byte.
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8});
		}
		// left open: closing a descriptor needs java.io opened to Robolectric on this JDK
		ParcelFileDescriptor pfd = app.getContentResolver().openFileDescriptor(SHARED, "rw");
		// "rw" is requested, yet reading must still work and yields 0xFF as the int 255.
		assertEquals(0xFF, new FileInputStream(pfd.getFileDescriptor()).read());
		try {
			// The descriptor must refuse writing even though "rw" was asked for; a write that
			// succeeds fails the test.
			new FileOutputStream(pfd.getFileDescriptor()).write(1);
			fail("written through a read-only file");
		} catch (IOException expected) {
		}

		// A real file exists at the target, so the expected FileNotFoundException can only come
		// from the provider refusing the path, not from a missing file.
		File outside = new File(app.getFilesDir(), "secret.txt");
		assertTrue(outside.createNewFile());
		try {
			app.getContentResolver().openFileDescriptor(
					Uri.parse("content://com.galvevo.actimate.provider/..%2Ffiles%2Fsecret.txt"), "r");
			fail("opened a file outside the cache folder");
		} catch (FileNotFoundException expected) {
		}
	}
}
