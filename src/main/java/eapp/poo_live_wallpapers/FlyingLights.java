package eapp.poo_live_wallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Random;

/**
 * A fixed number of lights drifting over the surface, each from a random point at its own random
 * speed; a light that leaves one side comes back in at the opposite one.
 */
public class FlyingLights {

	private final Bitmap mLight;
	private final float mWidth, mHeight;
	private final float[] mX, mY, mSpeedX, mSpeedY;

	public FlyingLights(int count, float width, float height,
			Resources resources, Context context) {
		mLight = BitmapFactory.decodeResource(resources, R.drawable.light);
		mWidth = width;
		mHeight = height;
		mX = new float[count];
		mY = new float[count];
		mSpeedX = new float[count];
		mSpeedY = new float[count];
		Random random = new Random();
		for (int i = 0; i < count; i++) {
			mX[i] = random.nextFloat() * width;
			mY[i] = random.nextFloat() * height;
			mSpeedX[i] = random.nextFloat() * 4 - 2;
			mSpeedY[i] = -1 - random.nextFloat() * 3;
		}
	}

	public void MoveAndDraw(Canvas canvas) {
		for (int i = 0; i < mX.length; i++) {
			mX[i] = wrap(mX[i] + mSpeedX[i], mWidth);
			mY[i] = wrap(mY[i] + mSpeedY[i], mHeight);
			canvas.drawBitmap(mLight, mX[i], mY[i], null);
		}
	}

	private static float wrap(float value, float size) {
		if (value < 0) {
			return value + size;
		}
		return value >= size ? value - size : value;
	}
}
