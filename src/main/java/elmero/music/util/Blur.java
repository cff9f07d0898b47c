package elmero.music.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of cover pictures (backgrounds behind the player and song menu heads).
 */
public class Blur {

	/**
	 * A copy of the bitmap blurred by a box of the given radius (pixels), run twice in each
	 * direction; the source is left as it is. A null bitmap or a radius below 1 gives the source.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		if (sentBitmap == null || radius < 1) {
			return sentBitmap;
		}
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null) {
			return sentBitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			long a = 0, rr = 0, g = 0, b = 0;
			int count = 0;
			for (int i = -r; i <= r; i++) {
				if (i >= 0 && i < len) {
					int p = in[index(line, i, w, horizontal)];
					a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
			}
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (rr / count) << 16
						| (g / count) << 8 | (b / count));
				int leave = i - r;
				if (leave >= 0) {
					int p = in[index(line, leave, w, horizontal)];
					a -= p >>> 24; rr -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
					count--;
				}
				int enter = i + r + 1;
				if (enter < len) {
					int p = in[index(line, enter, w, horizontal)];
					a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
