/*
 * Shows the result of the tracked activity evaluation and lets the user share it as a picture.
 * onCreate takes one evaluator from the EvaluationRepository singleton. It fills a summary row
 * with the total tracking time, a background colour, the result text and an icon, and adds a list
 * backed by EvaluationAdapter. The share menu item goes through onOptionsItemSelected to
 * sharePicture, which writes an image file and offers it in a chooser holding a content-URI send
 * intent and a custom save-picture intent.
 */
package com.galvevo.actimate.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevo.actimate.R;
import com.galvevo.actimate.adapter.EvaluationAdapter;
import com.galvevo.actimate.evaluation.EvaluationRepository;
import com.galvevo.actimate.evaluation.ActivityEvaluator;
import com.galvevo.actimate.model.evaluation.EvaluationMetric;
import com.galvevo.actimate.share.ShareImage;
import com.galvevo.actimate.popup.TimeFormatter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluationActivity extends ActionBarActivity {

	/**
	 * Builds a chooser with two targets. When createShareImage returns null, no chooser opens and
	 * the user gets no feedback. The send intent points at the image through a content URI, so the
	 * receiving app reads it via the provider. The save intent carries the raw file path and a
	 * timestamp whose time part uses hyphens instead of colons.
	 */
	public void sharePicture() {
		Context context = getApplicationContext();
		File image = ShareImage.createShareImage(context);
		if (image != null) {
			// share the image
			List<Intent> targetedShareIntents = new ArrayList<Intent>();

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.galvevo.actimate.provider/share.jpg"));
			targetedShareIntents.add(shareIntent);

			Intent replaceIntent = new Intent();
			replaceIntent.setAction("com.galvevo.companion.activities.ACTION_SAVE_PICTURE");
			replaceIntent.putExtra("path", image.getPath());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			String timestamp = df.format(new Date());
			replaceIntent.putExtra("date_time", timestamp);

			replaceIntent.setType("text/plain");
			targetedShareIntents.add(replaceIntent);

			// createChooser uses the first list entry as its main intent. Removing that entry
			// leaves only the save intent, which EXTRA_INITIAL_INTENTS puts ahead of the apps that
			// match the send intent.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
					context.getText(R.string.dashboard_share_picture));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			startActivityForResult(chooserIntent, 22);
		}
	}
	/**
	 * Only forwards to the superclass; Android calls this in place of a restart only for
	 * configuration changes the activity declares it handles.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		ActivityEvaluator eval = EvaluationRepository.getInstance(getApplicationContext()).getEvaluator();

		TextView duration = (TextView)findViewById(R.id.sum_tracking_time);
		// The label is the localized sum text, a colon, and the elapsed time formatted from total
		// seconds with the localized word used to join units.
		duration.setText(getString(R.string.share_evaluation_sum_tracking) + 
				": " + TimeFormatter.formatElapsed(eval.getTotalTimeSeconds(), getString(R.string.andText))
		);	
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.evaluation_list_item);
		// evaluate().getIndex() picks a colour from evaluationColors, so the index must be 0 to 3.
		// For example, index 2 gives evaluation_positive and index 3 gives evaluation_no_data; any
		// other index throws ArrayIndexOutOfBoundsException.
		layout.setBackgroundColor(getResources().getColor(evaluationColors[eval.evaluate().getIndex()]));
		
		TextView result = (TextView) findViewById(R.id.evaluation_summary);
		ImageView image = (ImageView) findViewById(R.id.evaluation_image);

		result.setText(eval.getTotalResult(this));
		image.setImageResource(eval.getIconResId(EvaluationMetric.TOTAL_EVALUATION, false));
		
		ListView list = (ListView) findViewById(R.id.evaluation_list);
		EvaluationAdapter adapter = new EvaluationAdapter(getApplicationContext(), eval);
		list.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * Only the share item is handled here, and it returns true; any other item goes to the
	 * superclass, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.share_picture:
			sharePicture();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}
	
	/**
	 * Colour resources in evaluation-index order: negative, neutral, positive, no data.
	 */
	private static int [] evaluationColors = {R.color.evaluation_negative, R.color.evaluation_neutral, R.color.evaluation_positive, R.color.evaluation_no_data};
}
