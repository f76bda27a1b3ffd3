/*
 * Device stand-in for Robolectric, whose Camera.takePicture hands the JPEG callback an empty
 * picture: it hands the picture a test gave (setNextPicture), or else a JPEG made from the
 * current (last delivered) preview frame.
 */
package device;

import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
	private static byte[] nextPicture;
	@RealObject
	private Camera camera;
	private byte[] lastFrame;

	public static void setNextPicture(byte[] jpeg) {
		nextPicture = jpeg;
	}

	@Override
	public void invokePreviewCallback(byte[] frame) {
		lastFrame = frame;
		super.invokePreviewCallback(frame);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		byte[] picture = nextPicture;
		nextPicture = null;
		if (picture == null && lastFrame != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Nv21Jpeg.compress(lastFrame, size.width, size.height, 90, out);
			picture = out.toByteArray();
		}
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(picture, camera);
		}
	}
}
