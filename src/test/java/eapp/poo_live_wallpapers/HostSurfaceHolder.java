/*
 * Lets engine code draw into a bitmap that tests and the preview can read back: the engine locks,
 * draws and posts, while tests poll frames and read screen. Callback, format and size requests are
 * accepted and do nothing.
 */
package eapp.poo_live_wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The wallpaper host's surface for tests and the preview: each lockCanvas draws on one ARGB_8888
 * bitmap of the surface size, and each unlockCanvasAndPost counts a frame.
 */
class HostSurfaceHolder implements SurfaceHolder {

	final Bitmap screen;
	/**
	 * Written by the drawing thread and polled by the test thread, hence volatile, so the waiting
	 * loop sees new counts.
	 */
	volatile int frames;

	HostSurfaceHolder(int width, int height) {
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas() {
		// A fresh Canvas on each lock, all over the same bitmap, so each frame paints over the
		// last.
		return new Canvas(screen);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		frames++;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, screen.getWidth(), screen.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}
}
