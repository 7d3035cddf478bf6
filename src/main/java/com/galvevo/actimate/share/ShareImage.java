package com.galvevo.actimate.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.galvevo.actimate.R;
import com.galvevo.actimate.activities.home.HomeScreenFragment;
import com.galvevo.actimate.evaluation.EvaluationRepository;
import com.galvevo.actimate.model.FontManager;
import com.galvevo.actimate.model.evaluation.EvaluationLevel;
import com.galvevo.actimate.model.evaluation.EvaluationMetric;
import com.galvevo.actimate.evaluation.ActivityEvaluator;
import com.galvevo.actimate.exception.ActimateException;
import com.galvevo.actimate.popup.TimeFormatter;
import com.galvevo.actimate.net.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Creates a custom image to share and saves it to the cache.
 * The image will be created each time this method is called.
 */
public class ShareImage {
	/* Resources */
	private static Paint titlePaint,valuePaint,linePaint,labelPaint;
	
	/**
	 * Levels not listed keep the empty thumb. A null level throws NullPointerException at the
	 * switch.
	 */
	private static int thumbIconRes(EvaluationLevel el){
		int id = R.drawable.ic_thump_empty;
		switch(el){
		case POSITIVE:
			id = R.drawable.ic_thump_green;
			break;
		case NEUTRAL:
			id = R.drawable.ic_thump_yellow;
			break;
		case NEGATIVE:
			id = R.drawable.ic_thump_red;
			break;
		}
		return id;
	}

	/**
	 * inMutable exists only from Honeycomb on; older versions copy the decoded bitmap instead, see
	 * loadTemplateBitmap.
	 */
	private static BitmapFactory.Options mutableBitmapOptions() {
		BitmapFactory.Options bo = new BitmapFactory.Options();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			//Allow the bitmap to be modified on newer Android versions.
			bo.inMutable = true;
		}
		return bo;
	}

	/**
	 * Draws onto the template and returns the saved file, or null when saving fails.
	 */
	public static File createShareImage(Context c){
		BitmapFactory.Options bo = mutableBitmapOptions();
		Bitmap b = loadTemplateBitmap(c);
		Canvas cvs = new Canvas(b);

		/* Geometrics */
		final int H = cvs.getHeight();
		final int W = cvs.getWidth();
		// Layout scales with the template. H=1000, W=800 gives titleH 130, infoY0 260, lineMargin
		// 64.
		final int titleH = (int)(H*.13);
		final int infoY0 = titleH*2;
		final int lineMargin = (int)(W*.02*2);

		//Initialize the paint objects.
		initPaints(c,W);
		
		/* Load evaluation data. */
		EvaluationRepository repository = EvaluationRepository.getInstance(c);
		Calendar date = repository.getDate();
		ActivityEvaluator eval = repository.getEvaluator();
	
		/* Formats */
		DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);
		final String dateString =  fmt.format(date.getTimeInMillis()).toUpperCase();
		String timeTrackedString = TimeFormatter.formatElapsed(eval.getTotalTimeSeconds(),c.getString(R.string.andText));

		/* Draw the date. */
		int y = (titleH + infoY0)/2;
		// The date is centered between titleH and infoY0: 195 for H=1000.
		CanvasHelper.drawTextCentered(cvs, cvs.getWidth()/2, y, dateString, titlePaint);
		
		/* Draw the daily tracking sum. */
		y = (int) (titleH + titlePaint.getTextSize()*1.5); 
		// Centers the text halfway between the running y and infoY0.
		CanvasHelper.drawTextCentered(cvs, cvs.getWidth()/2, (infoY0-y)/2 + y, c.getString(R.string.share_evaluation_sum_tracking), labelPaint);
		
		/* Draw the tracked time. */
		y = (int) (y+labelPaint.getTextSize()*2);
		CanvasHelper.drawTextCentered(cvs, cvs.getWidth()/2, (infoY0-y)/2 + y, timeTrackedString, labelPaint);
		
		y = (int) (y + titlePaint.getTextSize());
		
		// One row per metric in enum order. Each row moves y down by twice the title text size:
		// 136 px when W=800.
		for(EvaluationMetric m:EvaluationMetric.values()){
			String r; //Formatted value for the lower text
			switch(m){
			case SITTING_COUNT:
			case EXCEEDED_TIME:
				r = " " + eval.getMetricValue(m) + " " + c.getString(R.string.quanti_word);
				break;
			case MAX_INACTIVE_TIME:
			case SUM_ACTIVE_TIME:
			case SUM_INACTIVE_TIME:
				// Cast to int, then divided by 1000, giving seconds, the unit formatElapsed also
				// gets for the total time.
				r = " " + TimeFormatter.formatElapsed((int)eval.getMetricValue(m)/1000,c.getString(R.string.andText));
				break;
			case TOTAL_EVALUATION:
				r = eval.evaluateMetric(m).getShortResult(c);
				break;
			default:
				r = "There's something wrong...";
					
			}
			// Decoded with bo, so icons are mutable where supported.
			Bitmap visual = BitmapFactory.decodeResource(c.getResources(), thumbIconRes(eval.evaluateMetric(m)), bo);
			cvs.drawBitmap(visual, lineMargin*2, (float) (y+H*.02), titlePaint);
			
			/* Draw the label and evaluation. */
			//Label
			CanvasHelper.drawTextCentered(cvs, cvs.getWidth() / 2, y, m.getLabel(c), labelPaint);
			//The value below the label.
			CanvasHelper.drawTextCentered(cvs, cvs.getWidth() / 2, (int)(y + labelPaint.getTextSize() * 1.5f), r, valuePaint);
			//A separator line.
			if(m != EvaluationMetric.TOTAL_EVALUATION)
				cvs.drawLine(lineMargin*3, y + titlePaint.getTextSize()*1.5f, 
							 cvs.getWidth() - lineMargin*3, y + titlePaint.getTextSize()*1.5f, linePaint);
			
			/* Next row */
			y = (int) (y + titlePaint.getTextSize()*2);
		}

		/* Save the generated bitmap to a JPEG */
		try{
			// JPEG at quality 95. Failures are logged and the method returns null.
			return saveBitmap(c, b, CompressFormat.JPEG, 95);
		}catch(ActimateException ae){
			//Error reported in log.
			Logger.logException(ae);
		}catch(IOException e){
			Logger.logException(e);
		}
		return null;

	}

	/**
	 * Saves the given bitmap to the share file in the cache directory.
	 * @param out Bitmap to save
	 * @return Output file
	 * @throws ActimateException If no valid cache directory exists.
	 * @throws IOException If the file cannot be written.
	 */
	public static File saveBitmap(Context c, Bitmap out, CompressFormat format, int quality) throws ActimateException, IOException{
		// prepareShareFile deletes any earlier share.jpg, so each save replaces the last image.
		File saveTo = prepareShareFile(c);
		FileOutputStream fos = new FileOutputStream(saveTo);
		out.compress(format, quality, fos);
		fos.close();
		return saveTo;
	}
	
	/** 
	 * Creates a share image with a header and a fragment. 
	 */
	public static File createFragmentShareImage(Context c,Fragment fragment){
		//Force the bitmap to be mutable on newer android versions
		BitmapFactory.Options bo = new BitmapFactory.Options();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			//Allow the bitmap to be modified on newer Android versions.
			bo.inMutable = true;
		}
		Bitmap b = BitmapFactory.decodeResource(c.getResources(), R.drawable.share_template,bo);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			b = b.copy(Config.ARGB_8888, true); //XXX Necessary on older Android versions.

		Canvas cvs = new Canvas(b);

		/* Geometrics */
		final int H = cvs.getHeight();
		final int W = cvs.getWidth();
		final int titleH = (int)(H*.13);
		// Here infoY0 is 0.8 of titleH, so the fragment image starts inside the title band: 104
		// for H=1000.
		final int infoY0 = (int)(titleH*.8);
		final int infoY1 = (int) (H*.98);
		final int lineMargin = (int)(W*.02*2);
		// Together with lineMargin this sets the fragment bitmap size. W=800, H=1000 gives 704 by
		// 876.
		final int infoX = (int)(W*.98 - W*.02);

		//Initialize the paint objects.
		initPaints(c,W);
		
		/* Load evaluation data. */
		EvaluationRepository repository = EvaluationRepository.getInstance(c);
		Calendar date = repository.getDate();
		ActivityEvaluator eval = repository.getEvaluator();
	
		/* Formats */
		DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG);
		final EvaluationLevel evalIndex = eval.evaluate();
		final int evalColor = c.getResources().getColor(eval.getColorResId(evalIndex));
		final String dateString =  fmt.format(date.getTimeInMillis()).toUpperCase();

		/* Draw the date. */
		int y = titleH + (titleH*2-titleH)/2;
		CanvasHelper.drawTextCentered(cvs, cvs.getWidth()/2, y, dateString, titlePaint);
		
		/* Draw the total evaluation icon */
		Bitmap visual = BitmapFactory.decodeResource(c.getResources(), eval.getIconResId(EvaluationMetric.TOTAL_EVALUATION,false),bo);

		/* Draw a round rectangle outline to contain the text. */
		float rx0 = (float) (W*.02*2);
		// The box spans 87% to 95% of the height. The icon centered at 91% sits inside it.
		float ry0 = H*.87f;
		float rx1 = W - rx0;
		float ry1 = ry0 + H*.08f;

		String dailyTitleString = c.getString(R.string.evaluation_title_cockpit);
		String dailyResultString = eval.getShortResult(c);

		/* Draw the rounded outline */
		RectF rect = new RectF(rx0,ry0,rx1,ry1);
		// A corner radius of half the height gives fully rounded ends.
		cvs.drawRoundRect(rect, rect.height()/2, rect.height()/2, linePaint);
		
		/* Draw the text inside the rounded outline. */
		CanvasHelper.drawTextCenteredByTextSize(cvs, (int)(rect.width()*.25f), (int)(rect.centerY()), dailyTitleString, valuePaint);
		// Set after drawing the title so only the result uses the evaluation color. valuePaint
		// keeps this color until initPaints runs again.
		valuePaint.setColor(evalColor);
		// Centers the result between the icon's right edge and the box's right edge.
		CanvasHelper.drawTextCenteredByTextSize(cvs, (int)(rect.centerX() + (rect.width()/2 + visual.getWidth()/2) * .5f), (int)rect.centerY(), dailyResultString,valuePaint);
		/* Draw the bitmap at the middle of the boundary. */
		cvs.drawBitmap(visual, cvs.getWidth()/2 - visual.getWidth()/2, cvs.getHeight()*.91f - visual.getHeight()/2, titlePaint);

		/* Add the fragment image */
		if(fragment instanceof HomeScreenFragment){
			// Only a HomeScreenFragment is drawn; for other fragments the area stays as on the
			// template.
			Bitmap fragmentImage = Bitmap.createBitmap(infoX - lineMargin, infoY1 - infoY0, Config.ARGB_8888);
			Canvas fragmentCanvas = new Canvas(fragmentImage);
			((HomeScreenFragment)fragment).draw(fragmentCanvas);
			cvs.drawBitmap(fragmentImage, lineMargin, infoY0, titlePaint);
		}

		/* Save the generated bitmap to a JPEG */
		try{
			return saveBitmap(c, b, CompressFormat.JPEG, 95);
		}catch(ActimateException ae){
			//Error reported in log.
			Logger.logException(ae);
		}catch(IOException e){
			Logger.logException(e);
		}
		return null;
	}
	
	/**
	 * Shares a recommendation message.
	 */
	public static void shareRecommendation(Activity a){
		// Plain text send; the chooser asks for the target app on every share.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String share = a.getString(R.string.recommend_text);
		String actionTitle = a.getString(R.string.recommend_title);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT,share);
		a.startActivity(Intent.createChooser(sendIntent, actionTitle));
	}
	
	/**
	 * Initializes the paint objects.
	 */
	private static void initPaints(Context c,int W){
		/* Get the fonts. */
		FontManager fm = FontManager.getInstance(c);
		
		/* Used for the date and titles. */
		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Style.FILL);
		titlePaint.setColor(0xff333333);
		titlePaint.setTypeface(fm.typeface);
		// Text sizes scale with width. W=800 gives title 68, value 48, label 36.
		titlePaint.setTextSize(W*.085f);

		/* Used for outline boxes and separator lines. */
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Style.STROKE);
		// The stroke is 0.3% of the width: 2.4 px at W=800.
		linePaint.setStrokeWidth(W*.003f);
		linePaint.setColor(0xff333333);
		
		valuePaint = new Paint();
		valuePaint.setTextSize(W*.06f);
		valuePaint.setAntiAlias(true);
		valuePaint.setStyle(Style.FILL);
		valuePaint.setTypeface(fm.typeface);
		valuePaint.setColor(0xff333333);
		
		labelPaint = new Paint();
		labelPaint.setTextSize(W*.045f);
		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Style.FILL);
		labelPaint.setTypeface(fm.typeface);
		labelPaint.setColor(0xff333333);
	}
	
	/**
	 * Creates the file for the share image.
	 * @param c Context
	 * @throws ActimateException If no valid cache directory exists.
	 * @return A writable file to which an image may be written
	 */
	public static File prepareShareFile(Context c) throws ActimateException, IOException{
		// A null cache directory is reported as ActimateException.
		File cacheDir = c.getCacheDir();
		if(cacheDir == null)
			throw new ActimateException();
		
		String sharePath = cacheDir.getAbsolutePath();
		File path = new File(sharePath);
		if(!path.exists()){
			path.mkdirs();
		}
		
		// A fixed name, so each image overwrites the last one. Delete then create leaves an empty
		// file.
		File fimage = new File(sharePath + File.separator + "share.jpg");
		if(fimage.exists())
			fimage.delete();
		fimage.createNewFile();
		return fimage;
	}
	
	/**
	 * Loads the share template.
	 * @return A mutable bitmap object.
	 */
	private static Bitmap loadTemplateBitmap(Context c){
		Bitmap b = BitmapFactory.decodeResource(c.getResources(),R.drawable.share_template,mutableBitmapOptions());
		// Before Honeycomb the decoded bitmap is immutable, so a mutable ARGB_8888 copy is needed
		// for the Canvas.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			b = b.copy(Config.ARGB_8888,true);
		return b;
	}
}
