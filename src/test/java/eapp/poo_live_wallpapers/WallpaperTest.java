/*
 * Drives Wallpaper's engine through host calls on a HostSurfaceHolder bitmap. It checks sprite
 * count, background scaling and scroll, start and stop of the drawing thread, light movement, the
 * scale and alpha pulse, touch, the settings screen and teardown. Private fields and drawFrame are
 * reached by reflection. Single frames are drawn on the test thread while the engine stays hidden.
 */
package eapp.poo_live_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/**
	 * Pixel colours the unscrolled background shows at the left and right sample points; scrolling
	 * swaps them.
	 */
	private static final int DARK = 0xFF0F142D, LIGHT = 0xFF466E7D;

	private Wallpaper service;
	private SharedPreferences preferences;
	private HostSurfaceHolder holder = new HostSurfaceHolder(480, 800);
	private Wallpaper.WallpaperEngine engine;

	@Before
	public void bind() {
		service = Robolectric.setupService(Wallpaper.class);
		preferences = PreferenceManager.getDefaultSharedPreferences(service);
		engine = WallpaperPreview.engine(service, holder);
		// XPIXELS is static and outlives each engine; resetting it keeps one test's scroll from
		// shifting another's background.
		Wallpaper.XPIXELS = 0;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Sizing also rereads the light count and touch preferences, which is why tests call it after
	 * editing them.
	 */
	private void size() {
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
	}

	/** One frame as the drawing thread draws it, while hidden, so update does not follow. */
	private void frame() throws Exception {
		Method drawFrame = Wallpaper.WallpaperEngine.class.getDeclaredMethod("drawFrame");
		drawFrame.setAccessible(true);
		drawFrame.invoke(engine);
	}

	private void touch(int action) {
		// Touches at 217, 333; spritesAtTouch looks for 167, 283, which is that point less 50 on
		// each axis.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, 217, 333, 0));
	}

	/** Indices of the sprites restarted at the last touch point, less 50 px. */
	private List<Integer> spritesAtTouch() {
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < engine.elements.size(); i++) {
			Elements element = engine.elements.get(i);
			// Full alpha and scale 1 tell a restarted sprite from one that merely passes the
			// point.
			if (element.x == 167 && element.y == 283 && element.alpha == 255
					&& element.scale == 1f) {
				found.add(i);
			}
		}
		return found;
	}

	private float[][] lights() throws Exception {
		Object lights = field(Wallpaper.WallpaperEngine.class, engine, "mFlyingLights");
		float[] x = field(FlyingLights.class, lights, "mX");
		float[] y = field(FlyingLights.class, lights, "mY");
		// Copies are needed because MoveAndDraw updates these arrays in place; otherwise before
		// and after would be one array.
		return new float[][] {x.clone(), y.clone()};
	}

	// Start.
	@Test
	public void startHolds22DecodedSprites() {
		Wallpaper.WallpaperEngine started = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		assertEquals(22, started.elements.size());
		for (Elements element : started.elements) {
			assertNotNull(element.b);
		}
	}

	// Fit the screen.
	@Test
	public void sizingMakesBackgroundAndLightsFromPreferences() throws Exception {
		preferences.edit().putString("lstNum", "10").commit();
		size();
		Bitmap background = field(Wallpaper.WallpaperEngine.class, engine, "mCurrentBackground");
		assertEquals(800, background.getHeight());
		// BackgroundsEngine gives a width of 800 times the drawable's width over its height, so
		// 1600 means a drawable twice as wide as it is tall.
		assertEquals(1600, background.getWidth());
		assertEquals(10, lights()[0].length);
	}

	// Frames are drawn and sprites animate while shown; hiding stops the thread.
	@Test
	public void showDrawsFramesAndHideStopsThem() throws Exception {
		size();
		engine.onVisibilityChanged(true);
		WallpaperPreview.waitForFrames(holder, 5);
		engine.onVisibilityChanged(false);
		Thread thread = field(Wallpaper.WallpaperEngine.class, engine, "mDrawWallpaper");
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertTrue(holder.frames >= 5);
		assertNotEquals(0.6f, engine.elements.get(0).scale, 0.001f);
	}

	@Test
	public void spritesKeepAnimatingAfterARotationWhileShown() throws Exception {
		size();
		engine.onVisibilityChanged(true);
		WallpaperPreview.waitForFrames(holder, 1);
		// The size turns to 800 by 480 while shown; a later change in scale shows the drawing
		// thread survived the resize.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		float scale = engine.elements.get(0).scale;
		WallpaperPreview.waitForFrames(holder, holder.frames + 5);
		engine.onSurfaceDestroyed(holder);
		assertNotEquals(scale, engine.elements.get(0).scale, 0.001f);
	}

	// Release the surface.
	@Test
	public void surfaceDestroyedReturnsWithTheThreadEnded() throws Exception {
		size();
		engine.onVisibilityChanged(true);
		WallpaperPreview.waitForFrames(holder, 1);
		Thread thread = field(Wallpaper.WallpaperEngine.class, engine, "mDrawWallpaper");
		engine.onSurfaceDestroyed(holder);
		// There is no join here: the thread must already be dead when onSurfaceDestroyed returns.
		assertFalse(thread.isAlive());
	}

	// The background is drawn first, shifted by the home screen's scroll.
	@Test
	public void backgroundFollowsTheHomeScreen() throws Exception {
		preferences.edit().putString("lstNum", "0").commit();
		size();
		frame();
		assertEquals(DARK, holder.screen.getPixel(30, 30));
		assertEquals(LIGHT, holder.screen.getPixel(450, 30));
		// With the background drawn at x -400, pixel 30 shows background column 430 and pixel 450
		// shows column 850, so the colours swap.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -400, 0);
		frame();
		assertEquals(-400f, Wallpaper.XPIXELS, 0);
		assertEquals(LIGHT, holder.screen.getPixel(30, 30));
		assertEquals(DARK, holder.screen.getPixel(450, 30));
	}

	@Test
	public void landscapeLeavesTheScrollAsItWas() {
		Wallpaper.XPIXELS = -7;
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		// The surface is wider than it is tall, and the scroll of -300 must leave XPIXELS at -7.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -300, 0);
		assertEquals(-7f, Wallpaper.XPIXELS, 0);
	}

	// The lights move each frame and wrap round the surface.
	@Test
	public void lightsMoveEachFrameAndStayOnTheSurface() throws Exception {
		size();
		float[][] before = lights();
		for (int i = 0; i < 300; i++) {
			frame();
		}
		float[][] after = lights();
		assertEquals(25, after[0].length);
		for (int i = 0; i < 25; i++) {
			// Only y is compared, since every vertical speed lies between -1 and -4 and is never
			// zero, while a horizontal speed can be near zero.
			assertNotEquals(before[1][i], after[1][i], 0.001f);
			// wrap keeps positions in [0, size) while each step is smaller than the size, which
			// these speeds are.
			assertTrue(after[0][i] >= 0 && after[0][i] < 480);
			assertTrue(after[1][i] >= 0 && after[1][i] < 800);
		}
	}

	// Scale and alpha step and turn at their ends; at the low end a sprite jumps.
	@Test
	public void updateStepsAndTurnsScaleAndAlpha() {
		size();
		Elements low = engine.elements.get(0), high = engine.elements.get(1);
		// Sprite 0 is shrinking just above the low end of scale with alpha near the top; sprite 1
		// is near the top of scale with alpha falling at its low end.
		low.scale = 0.02f;
		low.scaleTag = true;
		low.alpha = 249;
		high.scale = 0.95f;
		high.alpha = 51;
		high.alphaTag = true;
		engine.update(null);
		assertFalse(low.scaleTag);
		assertTrue(low.alphaTag);
		// Turning at the low end of scale also moves the sprite to a random point on the surface.
		assertTrue(low.x >= 0 && low.x < 480 && low.y >= 0 && low.y < 800);
		assertTrue(high.scaleTag);
		assertFalse(high.alphaTag);
		// The second update undoes the first, so the step up equals the step down.
		engine.update(null);
		assertEquals(0.02f, low.scale, 0.0001f);
		assertEquals(249, low.alpha);
		assertEquals(0.95f, high.scale, 0.0001f);
		assertEquals(51, high.alpha);
	}

	// React to touch.
	@Test
	public void touchRestartsOneOfTheFirst15SpritesAtThePoint() throws Exception {
		size();
		touch(MotionEvent.ACTION_DOWN);
		frame();
		List<Integer> found = spritesAtTouch();
		assertEquals(1, found.size());
		assertTrue(found.get(0) < 15);
	}

	@Test
	public void liftedFingerOrTouchOffMovesNoSprite() throws Exception {
		size();
		// A lifted finger moves nothing; after that, touch1 set to false stops even ACTION_DOWN
		// once size() has reread it.
		touch(MotionEvent.ACTION_UP);
		frame();
		assertTrue(spritesAtTouch().isEmpty());
		preferences.edit().putBoolean("touch1", false).commit();
		size();
		touch(MotionEvent.ACTION_DOWN);
		frame();
		assertTrue(spritesAtTouch().isEmpty());
	}

	// Settings picked on the settings screen are used when the engine is next sized.
	@Test
	public void settingsScreenSetsLightCountAndTouch() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = settings.getListView();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		AlertDialog counts = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first preference is the light count; its first choice yields the 10 lights checked
		// after sizing.
		counts.getListView().performItemClick(null, 0, 0);
		counts.dismiss();
		// The second preference is the touch switch, and this click turns it off.
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		size();
		assertEquals(10, lights()[0].length);
		touch(MotionEvent.ACTION_DOWN);
		frame();
		assertTrue(spritesAtTouch().isEmpty());
	}

	// Shut down.
	@Test
	public void destroyRecyclesAndClearsEverySprite() {
		List<Bitmap> bitmaps = new ArrayList<>();
		for (Elements element : engine.elements) {
			bitmaps.add(element.b);
		}
		engine.onDestroy();
		for (int i = 0; i < bitmaps.size(); i++) {
			// The list keeps its sprites after onDestroy, so index i still matches bitmap i; only
			// their bitmaps are recycled and cleared.
			assertTrue(bitmaps.get(i).isRecycled());
			assertNull(engine.elements.get(i).b);
		}
	}
}
