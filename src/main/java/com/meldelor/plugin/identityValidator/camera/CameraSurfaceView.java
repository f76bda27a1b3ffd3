/*
 * A plain SurfaceView whose only addition, getSurfaceHolder, returns the same holder as getHolder.
 */
package com.meldelor.plugin.identityValidator.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览的SurfaceView
 */
public class CameraSurfaceView extends SurfaceView {

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }
}
