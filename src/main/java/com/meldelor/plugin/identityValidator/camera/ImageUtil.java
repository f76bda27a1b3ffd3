/*
 * Bitmap helpers for a camera pipeline: scaling with an optional lossy JPEG round trip, rotating,
 * and the preview's display angle from the camera's mounting and the screen rotation.
 */
package com.meldelor.plugin.identityValidator.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

/**
 * 图片缩放、旋转工具
 */
public class ImageUtil {

    /** 缩放到指定宽高；quality小于100时再按该JPEG质量重新编码 */
    public static Bitmap transImage(Bitmap bitmap, int width, int height, int quality) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // At quality 100 or more the scaled bitmap is returned as is, with no JPEG round trip.
        if (quality >= 100) {
            return scaled;
        }
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, outs);
        return BitmapFactory.decodeByteArray(outs.toByteArray(), 0, outs.size());
    }

    /**
     * 摄像头在该屏幕旋转(Surface.ROTATION_0到ROTATION_270)下的预览显示角度
     */
    public static int getDisplayOritation(int rotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // rotation is a Surface.ROTATION_ value from 0 to 3, so ROTATION_90 gives 90 degrees.
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera at orientation 270, rotation 0: (270 + 0) % 360 = 270, then (360 - 270)
            // % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;   // 前置摄像头是镜像的
        }
        // Back camera at orientation 90, rotation 90: (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /** 旋转图片 */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
}
