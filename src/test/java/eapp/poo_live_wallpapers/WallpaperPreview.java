package eapp.poo_live_wallpapers;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the phone's wallpaper host (bind, size, scroll, show, touch, hide, release,
 * destroy) on the real service and engine, and writes what the screen last showed to
 * target/preview.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {

	/**
	 * The service's engine drawing on the host's surface instead of a window's; like the host, it
	 * records the visibility it reports before calling onVisibilityChanged.
	 */
	static Wallpaper.WallpaperEngine engine(Wallpaper service, HostSurfaceHolder holder) {
		return service.new WallpaperEngine() {
			private boolean reportedVisible;

			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}

			@Override
			public boolean isVisible() {
				return reportedVisible;
			}

			@Override
			public void onVisibilityChanged(boolean visible) {
				reportedVisible = visible;
				super.onVisibilityChanged(visible);
			}
		};
	}

	static void waitForFrames(HostSurfaceHolder holder, int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (holder.frames < count && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
	}

	@Test
	public void preview() throws Exception {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		service.onCreateEngine();
		HostSurfaceHolder holder = new HostSurfaceHolder(480, 800);
		Wallpaper.WallpaperEngine engine = engine(service, holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -560, 0);
		engine.onVisibilityChanged(true);
		waitForFrames(holder, 10);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
		waitForFrames(holder, 40);
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		File png = new File("target/preview.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			holder.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("WallpaperPreview: " + holder.frames + " frames posted, wrote " + png);
	}
}
