/*
 * Reads the display metrics of the context's resources for the screen's pixel size and its
 * height-over-width ratio.
 */
package com.meldelor.plugin.identityValidator.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtil {

    /** 屏幕的像素宽高 */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** 屏幕的高宽比 */
    public static float getScreenRate(Context context) {
        Point p = getScreenMetrics(context);
        // A 1080x1920 portrait screen gives 1.778, and the same screen in landscape gives 0.5625.
        return (float) p.y / (float) p.x;
    }
}
