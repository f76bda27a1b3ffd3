/*
 * Picks the camera size whose long side over short side is closest to a wanted ratio, for previews
 * and pictures alike, and logs the sizes and focus modes a camera offers. Both public pickers go
 * through the one private choose; the preview picker first turns width and height into a ratio.
 * The lazily made singleton holds no state.
 */
package com.meldelor.plugin.identityValidator.camera;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

import java.util.List;

/**
 * 相机参数工具：输出相机支持的参数，按比例选择预览和拍照尺寸
 */
public class CamParaUtil {
    private static final String TAG = "yanzi";
    private static CamParaUtil instance;

    private CamParaUtil() {
    }

    public static synchronized CamParaUtil getInstance() {
        if (instance == null) {
            instance = new CamParaUtil();
        }
        return instance;
    }

    /** 宽不小于minWidth、长宽比最接近rate的拍照尺寸 */
    public Size getPropPictureSize(List<Size> sizes, float rate, int minWidth) {
        return choose(sizes, rate, minWidth);
    }

    /** 宽不小于minWidth、长宽比最接近width/height的预览尺寸 */
    public Size getOptimalPreviewSize(List<Size> sizes, int width, int height, int minWidth) {
        // A 1080x1920 portrait screen asks for 0.5625, which choose folds to 1.778, so landscape
        // camera sizes such as 1280x720 match it.
        return choose(sizes, (float) width / height, minWidth);
    }

    /**
     * Compares long side over short side, so a portrait screen matches a landscape camera size.
     * Among the sizes at least minWidth wide, or all of them when none is, the closest ratio wins
     * and the larger size breaks a tie.
     */
    private Size choose(List<Size> sizes, float rate, int minWidth) {
        // Folding to at least 1 makes 0.75 and 1.333 the same target, 1.333.
        float target = Math.max(rate, 1f / rate);
        // A first pass checks whether minWidth can be met at all; if no size is wide enough the
        // width filter is dropped rather than giving no size.
        boolean anyWideEnough = false;
        for (Size s : sizes) {
            anyWideEnough |= s.width >= minWidth;
        }
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size s : sizes) {
            if (anyWideEnough && s.width < minWidth) {
                continue;
            }
            float diff = Math.abs((float) Math.max(s.width, s.height) / Math.min(s.width, s.height) - target);
            // Within 0.01 the wider size wins: with target 1.778, 1280x720 (diff 0) gives way to
            // 1920x1080 (diff 0), while a size whose diff is worse by more than 0.01 never wins.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && s.width > best.width)) {
                best = s;
                // bestDiff keeps the smallest diff seen, so a wider near tie with a slightly worse
                // ratio does not loosen the bar for later sizes.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        Log.i(TAG, "choose size: " + (best == null ? null : best.width + "x" + best.height) + " rate=" + rate);
        // Null only when sizes is empty, since otherwise at least one size passes the filter.
        return best;
    }

    public void printSupportPictureSize(Camera.Parameters params) {
        for (Size s : params.getSupportedPictureSizes()) {
            Log.i(TAG, "pictureSizes: width = " + s.width + " height = " + s.height);
        }
    }

    public void printSupportPreviewSize(Camera.Parameters params) {
        for (Size s : params.getSupportedPreviewSizes()) {
            Log.i(TAG, "previewSizes: width = " + s.width + " height = " + s.height);
        }
    }

    public void printSupportFocusMode(Camera.Parameters params) {
        for (String mode : params.getSupportedFocusModes()) {
            Log.i(TAG, "focusModes: " + mode);
        }
    }
}
