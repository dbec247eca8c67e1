package eapp.poo_live_wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Makes the background for one surface size: the background drawable scaled to the surface
 * height with its proportions kept, so a picture wider than the screen can follow the home screen.
 */
public class BackgroundsEngine {

	private Bitmap mBackground;

	public BackgroundsEngine(Resources resources, float width, float height,
			Context context) {
		Bitmap picture = BitmapFactory.decodeResource(resources,
				R.drawable.background);
		int scaledWidth = Math.round(picture.getWidth() * height
				/ picture.getHeight());
		mBackground = Bitmap.createScaledBitmap(picture, scaledWidth,
				(int) height, true);
	}

	public Bitmap GetBackground() {
		return mBackground;
	}
}
