/*
 * Part of the device stand-ins for Robolectric: NV21 camera data to a real JPEG.
 */
package device;

import android.graphics.Bitmap;

import java.io.OutputStream;

public class Nv21Jpeg {

	/** Writes the NV21 frame (width x height) as a JPEG of that quality. */
	public static void compress(byte[] nv21, int width, int height, int quality, OutputStream out) {
		int[] colors = new int[width * height];
		int frame = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = nv21[j * width + i] & 0xff;
				int uv = frame + (j / 2) * width + (i & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(y + 1.402f * v);
				int g = clamp(y - 0.344f * u - 0.714f * v);
				int b = clamp(y + 1.772f * u);
				colors[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, out);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
