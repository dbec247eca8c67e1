/*
 * Runs an animated live wallpaper: the service hands out an engine that layers a background image,
 * a set of flying lights and bitmap sprites onto the wallpaper surface. The engine's constructor
 * decodes the sprite bitmaps once, and onSurfaceChanged builds the size-dependent background and
 * lights objects and reads the light count and touch setting from the default shared preferences.
 * Becoming visible rereads those settings and starts a SlideshowThread that calls drawFrame in a
 * loop; becoming hidden or losing the surface stops it. Each frame draws, then, while visible,
 * advances every sprite's pulse of scale and alpha, and touch events move a random sprite to the
 * finger.
 */
package eapp.poo_live_wallpapers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.eapp.util.CustomDebug;

import java.util.ArrayList;
import java.util.Random;

public class Wallpaper extends WallpaperService {

	/**
	 * Written with the launcher's horizontal pixel offset only while the surface is taller than
	 * wide; being static, it is shared by every engine in the process.
	 */
	public static float XPIXELS;

	@Override
	public Engine onCreateEngine() {
		CustomDebug.showLogE();
		return new WallpaperEngine();
	}

	/**
	 * Engine state is used from two threads: callbacks and touch events arrive on the main thread,
	 * while SlideshowThread calls drawFrame, and through it update and drawTouchPoint.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public class WallpaperEngine extends Engine {

		private static final int FRAME_RATE = 33;
		/**
		 * Sentinel stored in mTouchX and mTouchY when no finger is down; drawTouchPoint does
		 * nothing while either holds it.
		 */
		private static final float NOT_DRAW_TOUCH = -1000;
		Elements element;
		int width, height;

		private SharedPreferences mPreferences;
		private final Handler mHandler = new Handler();

		private final Runnable mDraw = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		private Context mContext;
		private Resources mResources;
		BitmapFactory.Options options;

		private BackgroundsEngine mBackgroundsEngine = null;
		private FlyingLights mFlyingLights = null;
		/**
		 * Replaced from the lstNum preference (default 25) in onSurfaceChanged and each time the
		 * wallpaper becomes visible.
		 */
		private int mFlyingLightCount = 30;

		ArrayList<Elements> elements = new ArrayList<>();
		Paint mDefaultPaint = new Paint();
		private Paint mPaint;

		private int m_interval = 4000;
		private float mWidth, mHeight, mXOffset, mYOffset, mXTranslation,
				mYTranslation;
		private Bitmap mCurrentBackground;

		private boolean mVisible;
		private Handler mHandlerCloseEye = new Handler();
		private Handler mHandlerNormalFace = new Handler();
		private Runnable mRunnableCoseEye;
		private Matrix mTranslationMatrix;
		private String mTouchRegion = null;
		boolean mNeedCloseEye = true;
		private float mTouchX;
		private float mTouchY;
		private SlideshowThread mDrawWallpaper;

		/**
		 * Read from the touch1 preference, default true; when false drawTouchPoint ignores
		 * touches.
		 */
		Boolean touchEnabled = true;

		/**
		 * Converts each sprite's dp position to pixels with (int)(0.5 + dp * density), which
		 * rounds positive values: at density 2.0, 100 dp gives (int)200.5 = 200.
		 */
		public WallpaperEngine() {

			mPaint = new Paint();
			mTouchX = NOT_DRAW_TOUCH;
			mTouchY = NOT_DRAW_TOUCH;
			mContext = getApplicationContext();
			mResources = getResources();
			scale = getResources().getDisplayMetrics().density;
			// Below API 19 the sprites decode as purgeable ARGB_4444 bitmaps at two bytes per
			// pixel; from 19 on options stays null and decodeResource uses its defaults.
			if (android.os.Build.VERSION.SDK_INT < 19) {
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inPurgeable = true;
				options.inInputShareable = true;
			}

			Elements element0, element1, element2, element3, element4, element5,
					element6, element7, element8, element9, element10, element11,
					element12, element13, element14, element15, element16,
					element17, element18, element19, element20, element21;
			// element0 adds 0.2 and 0.4 rather than 0.5 before truncating, so at density 2.0 its x
			// is (int)(0.2 + 60.67) = 60 where 0.5 would give 61.
			element0 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e7, options), (int) (0.2 + 30.3333 * scale),
					(int) (0.4 + 333.3333 * scale), 0.6F, 66, 80);
			element1 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e1, options), (int) (0.5 + 20.3333 * scale),
					(int) (0.5 + 533.3333 * scale), 0.8F, 1, 50);
			element2 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e1, options), (int) (0.5F + 100 * scale),
					(int) (0.5 + 450.3333 * scale), 0.9F, 57, 120);
			element3 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e3, options), (int) (0.5F + 120 * scale),
					(int) (0.5 + 500.3333 * scale), 0.5F, 27, 180);
			element4 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e4, options), (int) (0.5F + 200 * scale),
					(int) (0.5 + 255.3333 * scale), 0.7F, 95, 220);
			element5 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e5, options), (int) (0.5F + 240 * scale),
					(int) (0.5 + 150.3333 * scale), 0.4F, 25, 20);
			element6 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e6, options), (int) (0.5F + 280 * scale),
					(int) (0.5 + 350.3333 * scale), 0.2F, 95, 255);
			element7 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e7, options), (int) (0.5F + 35 * scale),
					(int) (0.5 + 400.3333 * scale), 0.5F, 120, 25);
			element8 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e8, options), (int) (0.5F + 175 * scale),
					(int) (0.5 + 100.3333 * scale), 0.9F, 2, 200);
			element9 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e9, options), (int) (0.5F + 280 * scale),
					(int) (0.5 + 300.3333 * scale), 0.7F, 25, 200);

			element10 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e1, options), (int) (0.5 + 50.3333 * scale),
					(int) (0.5 + 533.3333 * scale), 0.5F, 250, 155);
			element11 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e3, options), (int) (0.5 + 150.3333 * scale),
					(int) (0.5 + 500.3333 * scale), 0.72F, 200, 24);
			element12 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e8, options), (int) (0.5F + 300 * scale),
					(int) (0.5 + 533.3333 * scale), 0.3F, 2, 255);
			element13 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e9, options), (int) (0.5F + 20 * scale),
					(int) (0.5 + 250.3333 * scale), 0.1F, 25, 200);
			element14 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e3, options), (int) (0.5F + 180 * scale),
					(int) (0.5 + 124.3333 * scale), 0.4F, 85, 200);
			element15 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e4, options), (int) (0.5F + 280 * scale),
					(int) (0.5 + 200.3333 * scale), 0.9F, 35, 200);
			element16 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e4, options), (int) (0.5F + 310 * scale),
					(int) (0.5 + 430.3333 * scale), 0.2F, 95, 255);
			element17 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e5, options), (int) (0.5F + 75 * scale),
					(int) (0.5 + 200.3333 * scale), 0.9F, 2, 200);
			element18 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e4, options), (int) (0.5F + 210 * scale),
					(int) (0.5 + 350.3333 * scale), 0.2F, 95, 255);
			element19 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e5, options), (int) (0.5F + 55 * scale),
					(int) (0.5 + 350.3333 * scale), 0.5F, 120, 25);
			element20 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e4, options), (int) (0.5 + 220.3333 * scale),
					(int) (0.5 + 253.3333 * scale), 0.8F, 1, 50);
			element21 = new Elements(BitmapFactory.decodeResource(getResources(),
					R.drawable.e5, options), (int) (0.5F + 180 * scale),
					(int) (0.5 + 40.3333 * scale), 0.9F, 57, 120);

			// List order matters: drawTouchPoint picks only from indices 0 to 14 and drawImage
			// draws indices 0 to 16, while update animates all 22.
			elements.add(element0);
			elements.add(element1);
			elements.add(element2);
			elements.add(element3);
			elements.add(element4);
			elements.add(element5);
			elements.add(element6);
			elements.add(element7);
			elements.add(element8);
			elements.add(element9);
			elements.add(element10);
			elements.add(element11);
			elements.add(element12);
			elements.add(element13);
			elements.add(element14);
			elements.add(element15);
			elements.add(element16);
			elements.add(element17);
			elements.add(element18);
			elements.add(element19);
			elements.add(element20);
			elements.add(element21);

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Queued draws are dropped and the size-dependent objects are rebuilt for the new width
			// and height; the animation keeps stepping only if the wallpaper is still visible.
			mVisible = isVisible();
			mHandler.removeCallbacks(mDraw);

			mWidth = width;
			mHeight = height;
			this.height = height;
			this.width = width;
			// A new BackgroundsEngine and FlyingLights are built on every size change, replacing
			// the previous ones.
			mBackgroundsEngine = new BackgroundsEngine(mResources, mWidth,
					mHeight, getApplicationContext());

			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			// parseInt throws NumberFormatException if the stored lstNum value is not a decimal
			// integer; "25" is used only when the key is absent.
			mFlyingLightCount = Integer.parseInt(mPreferences.getString(
					"lstNum", "25"));
			mFlyingLights = new FlyingLights(mFlyingLightCount, mWidth, mHeight,
					mResources, getApplicationContext());

			mCurrentBackground = mBackgroundsEngine.GetBackground();
			touchEnabled = mPreferences.getBoolean("touch1", true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			CustomDebug.showLogE("" + visible);
			super.onVisibilityChanged(visible);
			mVisible = visible;

			// Each time the wallpaper becomes visible the background, light count and touch
			// setting are fetched again and a fresh SlideshowThread is started; becoming hidden
			// only clears the running flag, so the old thread finishes its current frame and exits
			// without being joined here.
			if (visible) {
				mCurrentBackground = mBackgroundsEngine.GetBackground();
				mPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				mFlyingLightCount = Integer.parseInt(mPreferences.getString(
						"lstNum", "25"));
				mFlyingLights = new FlyingLights(mFlyingLightCount, mWidth, mHeight,
						mResources, getApplicationContext());
				touchEnabled = mPreferences.getBoolean("touch1", true);
				mDrawWallpaper = new SlideshowThread();
				mDrawWallpaper.start();
			} else{
				mDrawWallpaper.stopRunning();
			}

			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Blocks until the drawing thread has exited, so it no longer locks the canvas once
			// the surface is gone; an interrupt during join is swallowed and the join retried.
			boolean retry = true;
			mDrawWallpaper.stopRunning();
			while (retry) {
				try {
					mVisible = false;
					mHandler.removeCallbacks(mDraw);
					mDrawWallpaper.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			super.onSurfaceDestroyed(holder);
		}
		
		/**
		 * Draws frames back to back with no sleep between them. continueRunning is volatile so a
		 * stopRunning call from the main thread is seen at the loop's next check. Any exception
		 * ends the loop and the thread after being logged.
		 */
		public class SlideshowThread extends Thread {
			private volatile boolean continueRunning = true;

			public void stopRunning() {
				continueRunning = false;
			}

			public void run() {
				try {
					while (continueRunning) {
						drawFrame();
					}

				} catch (Exception e) {
					System.out.print("Error:" + e.getMessage());
					Log.e("----Error----", e.getMessage() + "");
				}
			}
		}
		
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {

			if (mWidth < mHeight) {
				Wallpaper.XPIXELS = xPixels;
			}
		}

		Random randomGenerator = new Random(); // Construct a
												// Random
												// object
		Matrix matrix = new Matrix();
		float speed = 0.015f;
		public float scale;
        float dx = 0f;
		/**
		 * Scale moves 0.015 per frame, turns down once it reaches 0.96 and, once it falls to 0.01,
		 * restarts at a random rotation below 350 degrees and a random point in [0, width) by [0,
		 * height) and grows again; from 0.6 it needs about 24 steps to reach 0.96. Alpha moves 1
		 * per frame between 50 and 250, so one fade takes 200 frames. The canvas argument is not
		 * read. width and height must be positive, as Random.nextInt throws
		 * IllegalArgumentException for a zero bound.
		 */
		public void update(Canvas c) {
			for (int i = 0; i < elements.size(); i++) {
				element = elements.get(i);
				if (!element.scaleTag) {
					element.scale += speed;
				} else {
					element.scale -= speed;
				}
				if (element.scale >= 0.96) {
					element.scaleTag = true;
				} else if (element.scale <= 0.01) {
					element.rotate = randomGenerator.nextInt(350);
					element.scaleTag = false;
					element.x = randomGenerator.nextInt(width);
					element.y = randomGenerator.nextInt(height);

				}
				if (!element.alphaTag) {
					element.alpha = element.alpha + 1;
				} else {
					element.alpha = element.alpha - 1;
				}

				if (element.alpha >= 250) {
					element.alphaTag = true;
				} else if (element.alpha <= 50) {
					element.alphaTag = false;
				}

			}

		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only records the position; the sprite is moved later by drawTouchPoint on the
			// drawing thread. Down and move store the point shifted 50 pixels left and up, plus
			// dx, and any other action such as up or cancel resets both coordinates to the
			// sentinel, so the effect stops when the finger lifts.
			try {
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE
						|| event.getActionMasked() == MotionEvent.ACTION_DOWN) {

					mTouchX = event.getX() - 50f + dx;
					mTouchY = event.getY() - 50f;

				} else {

					mTouchX = NOT_DRAW_TOUCH;
					mTouchY = NOT_DRAW_TOUCH;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onTouchEvent(event);
		}

		/**
		 * Holds the surface holder's lock for the whole frame. Touch handling runs before
		 * drawImage so a touched sprite appears at the finger in this same frame.
		 * unlockCanvasAndPost sits in finally so a locked canvas is posted even if drawing throws.
		 * lockCanvas returns null when the surface is not ready; then nothing is drawn, but update
		 * still runs while visible.
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			synchronized (holder) {
				Canvas c = null;
				try {
					c = holder.lockCanvas();

					if (c != null) {
						drawTouchPoint(c);
						drawImage(c);
					}
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				mHandler.removeCallbacks(mDraw);
				if (mVisible) {

					update(c);

				}
			}
		}

		void drawTouchPoint(Canvas canvas) {


			if (!touchEnabled || mTouchX == NOT_DRAW_TOUCH || mTouchY == NOT_DRAW_TOUCH) {
				return;
			}

			// nextInt(15) yields 0 to 14, so only the first 15 elements follow the finger. The
			// chosen one gets full alpha, scale 1 and no rotation, both already past update's
			// upper limits of 250 and 0.96, so after one more upward step update flips the tags
			// and the sprite shrinks and fades from there.
			int index = randomGenerator.nextInt(15);

			if (index < 16) {
				element = elements.get(index);
				element.x = (int) mTouchX;
				element.y = (int) mTouchY;
				element.alpha = 255;
				element.scale = 1f;
				element.rotate = 0;
				element.alphaTag = false;
				element.scaleTag = false;

			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDraw);

			// Frees each sprite's pixel memory and nulls the reference; the null check keeps a
			// repeated call from recycling a bitmap twice.
			for (int i = 0; i < elements.size(); i++) {
				element = elements.get(i);
				if (element.b != null) {
					element.b.recycle();
					element.b = null;
				}
			}


		}

		/**
		 * Paints in layer order so later layers cover earlier ones: background, then flying
		 * lights, then sprites. Each sprite's matrix scales it about its top-left corner, rotates
		 * it by rotate degrees about that corner, then moves that corner to (x, y). An exception
		 * is printed and ends drawing for that frame.
		 */
		private void drawImage(Canvas canvas) {
			try {
				canvas.save();
				BitmapEngine.DrawBackground(mCurrentBackground, mDefaultPaint,
						canvas);

				mFlyingLights.MoveAndDraw(canvas);

				for (int i = 0; i < 17; i++) {
					element = elements.get(i);
					matrix.setScale(element.scale, element.scale);
					matrix.postRotate(element.rotate);
					matrix.postTranslate(element.x, element.y);
					mPaint.setAlpha(element.alpha);
					canvas.drawBitmap(element.b, matrix, mPaint);
				}

				
				canvas.restore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
