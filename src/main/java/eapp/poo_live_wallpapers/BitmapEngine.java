package eapp.poo_live_wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Static drawing helpers for the wallpaper engine.
 */
public class BitmapEngine {

	/** Draws the background shifted by the home screen's scroll, Wallpaper.XPIXELS. */
	public static void DrawBackground(Bitmap background, Paint paint,
			Canvas canvas) {
		canvas.drawBitmap(background, Wallpaper.XPIXELS, 0, paint);
	}
}
