package eapp.poo_live_wallpapers;

import android.graphics.Bitmap;

/**
 * One pulsing sprite: its bitmap, position, scale, rotation in degrees and alpha, and whether
 * scale and alpha are on their way down.
 */
public class Elements {

	public Bitmap b;
	public int x, y;
	public float scale;
	public int rotate;
	public int alpha;
	public boolean scaleTag, alphaTag;

	public Elements(Bitmap b, int x, int y, float scale, int rotate, int alpha) {
		this.b = b;
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.rotate = rotate;
		this.alpha = alpha;
	}
}
