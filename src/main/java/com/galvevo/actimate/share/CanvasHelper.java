package com.galvevo.actimate.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Helper methods for drawing on a canvas.
 */
public class CanvasHelper {
	/**
	 * Subtracts half the bitmap size so (cx, cy) lands on its center. Integer division drops the
	 * odd pixel: a 41 px wide bitmap at cx=100 starts at x=80.
	 */
	public static void drawBitmapCentered(Canvas c, int cx, int cy, Bitmap b, Paint p){
		c.drawBitmap(b, 
				cx - b.getWidth() / 2, 
				cy - b.getHeight() / 2, p); 
	}
	
	/**
	 * Draw the text centered at the given location.
	 * @param c Canvas to draw to
	 * @param cx X position of the horizontal center
	 * @param cy Y position of the vertical center
	 * @param text Text to draw
	 * @param p Paint to use
	 */
	public static void drawTextCentered(Canvas c, int cx, int cy, String text, Paint p){
		// Measures with the paint's current text size and typeface, so set those on the paint
		// before calling.
		Rect bounds = new Rect();
		p.getTextBounds(text, 0, text.length(), bounds);
		drawTextCenteredInRect(c, cx, cy, text, bounds, p);
	}
	
	/**
	 * Draw the text centered at the given location.
	 * @param c Canvas to draw to
	 * @param cx X position of the horizontal center
	 * @param cy Y position of the vertical center
	 * @param text Text to draw
	 * @param bounds Bounds of the text (from {@link Paint#getTextBounds(String, int, int, Rect)})
	 * @param p Paint to use
	 */
	public static void drawTextCenteredInRect(Canvas c, int cx, int cy, String text, Rect bounds, Paint p){
		// drawText takes the baseline, so half the bounds height is added to push the baseline
		// below cy. Bounds of 60x20 at (100,50) give x=70 and baseline 60.
		c.drawText(text, 
				cx - bounds.width() / 2, 
				cy + bounds.height() / 2, p);
	}
	
	/**
	 * Draw the text centered at the given position. 
	 * @param c Canvas to draw to
	 * @param cx X position of the horizontal center
	 * @param cy Y position of the vertical center
	 * @param text Text to draw
	 * @param p Paint to use
	 */
	public static void drawTextCenteredByTextSize(Canvas c,int cx,int cy, String text, Paint p){
		//FIXME Uses getTextSize and a slop factor to approximate the center.
		Rect bounds = new Rect();
		// Only the width comes from the measured bounds. The baseline depends on text size alone,
		// so it does not move with descenders: size 26 puts it at cy+10.
		p.getTextBounds(text, 0, text.length(), bounds);
		c.drawText(text, 
				cx - bounds.width() / 2, 
				cy + p.getTextSize()/2.6f, p);
	}
}
