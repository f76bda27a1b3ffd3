/*
 * Device stand-in for Robolectric, whose YuvImage.compressToJpeg writes nothing: it writes the
 * image's NV21 data as a real JPEG (the rectangle is the whole image, as the project asks).
 */
package device;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowNv21YuvImage {
	@RealObject
	private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		Nv21Jpeg.compress(image.getYuvData(), image.getWidth(), image.getHeight(), quality, stream);
		return true;
	}
}
