/*
 * Wraps an android.hardware.Camera in a single shared instance that opens the camera, runs the
 * preview, takes pictures and switches the torch. Callers obtain it with getInstance and set the
 * camera type, display orientation and callbacks through setters. They then call doOpenCamera,
 * doStartPreview with a SurfaceHolder and screen size, and finally doStopCamera. The isPreviewing
 * flag is shared by all of these. doTakePicture acts only while it is true, and the internal JPEG
 * callback clears it and sets it again around stopping and restarting the preview. All state lives
 * on the one instance, so every caller shares the same open camera.
 */
package com.meldelor.plugin.identityValidator.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 负责启动、停止、也包括当前的摄像头是前置摄像头还是后置摄像头的判断
 */
public class CameraInterface {
    private static final String TAG = "yanzi";
    private Camera mCamera;
    private Camera.Parameters mParams;
    private boolean isPreviewing = false;
    /**
     * Width-to-height ratio of the last successful preview setup; it is reset to -1 when the
     * camera is stopped.
     */
    private float mPreviwRate = -1f;
    /**
     * The single shared instance; the constructor is private, so it is created only through
     * getInstance.
     */
    private static CameraInterface mCameraInterface;
    private Camera.PreviewCallback previewCallback;
    /**
     * A null value, or any value other than front-facing, makes doOpenCamera use Camera.open().
     */
    private Integer cameraType;
    private Camera.ShutterCallback shutterCallback;
    private Camera.PictureCallback jpegPictureCallback;
    private JpegPictureCallback myJpegPictureCallback;

    /**
     * Degrees passed to setDisplayOrientation; null means 0.
     */
    private Integer displayOrientation;
    /**
     * Tracks the torch state that startFlashingLight toggles; it is not reset when the camera is
     * stopped.
     */
    private boolean isFlashingLighting=false;           //是否开灯



    private CameraInterface(){

    }

    private Integer getDisplayOrientation() {
        return displayOrientation;
    }

    public void setDisplayOrientation(Integer displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    private JpegPictureCallback getMyJpegPictureCallback() {
        return myJpegPictureCallback;
    }

    public void setMyJpegPictureCallback(JpegPictureCallback myJpegPictureCallback) {
        this.myJpegPictureCallback = myJpegPictureCallback;
    }

    private Camera.ShutterCallback getShutterCallback() {
        return shutterCallback;
    }

    public void setShutterCallback(Camera.ShutterCallback shutterCallback) {
        this.shutterCallback = shutterCallback;
    }

    private Camera.PictureCallback getJpegPictureCallback() {
        return jpegPictureCallback;
    }

    public void setJpegPictureCallback(Camera.PictureCallback jpegPictureCallback) {
        this.jpegPictureCallback = jpegPictureCallback;
    }

    public void setCameraType(Integer cameraType) {
        this.cameraType = cameraType;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * synchronized, so two threads making the first call at the same time still get one instance.
     */
    public  static synchronized CameraInterface getInstance(){
        if(mCameraInterface == null){
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * Opens the camera synchronously and then calls callback.cameraHasOpened on the caller's
     * thread. For the front type it scans the device's cameras and opens the first front-facing
     * one. If none is found, nothing is opened, mCamera keeps its earlier value, and the callback
     * still runs. Camera.open() with no argument opens the first back-facing camera.
     */
    public void doOpenCamera(CamOpenOverCallback callback){
        if(this.cameraType!=null){
            // cameraType is unboxed for this comparison; it is non-null here because of the outer
            // check.
            if(this.cameraType==Camera.CameraInfo.CAMERA_FACING_FRONT){         //前置摄像头
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = 0;
                int cameraId = 0;
                boolean found = false;
                cameraCount = Camera.getNumberOfCameras();
                Log.i(TAG,"Camera open..得到摄像头的个数..cameraCount_:"+cameraCount);
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    Log.i(TAG,"Camera open..打开前置摄像头..");
                    mCamera = Camera.open(cameraId);
                }
            }else{                          //后置摄像头
                Log.i(TAG, "Camera open....");
                mCamera = Camera.open();
            }

        }else{
            Log.i(TAG, "Camera open....");
            mCamera = Camera.open();
        }
        Log.i(TAG, "Camera open over....");
        callback.cameraHasOpened();
    }
    public void doStartPreview(SurfaceHolder holder, int screenWidth, int screenHeight){
        // Example: a 1080 by 1920 screen gives 1080/1920 = 0.5625, which guides the choice of
        // picture size.
        float previewRate = (float)screenWidth/(float)screenHeight;
        Log.i(TAG, "doStartPreview...previewRate :"+previewRate);
        // A preview that is already running is stopped first, then set up and started again.
        if(isPreviewing){
            mCamera.stopPreview();
            isPreviewing = false;
        }
        // With no open camera this whole setup is skipped and isPreviewing stays false.
        if(mCamera != null){
            mParams = mCamera.getParameters();
            mParams.setPictureFormat(PixelFormat.JPEG);
            CamParaUtil.getInstance().printSupportPictureSize(mParams);
            CamParaUtil.getInstance().printSupportPreviewSize(mParams);
            //设置PreviewSize和PictureSize
            Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
                    mParams.getSupportedPictureSizes(),previewRate, 900);
            Size previewSize = CamParaUtil.getInstance().getOptimalPreviewSize(mParams.getSupportedPreviewSizes(),
                    screenWidth, screenHeight, 900);

            mParams.setPictureSize(pictureSize.width, pictureSize.height);

            mParams.setPreviewSize(previewSize.width, previewSize.height);

            Log.i(TAG,"===============================previewSize.width_:"+previewSize.width+"   previewSize.height_:"+previewSize.height);


            // Rotates only the displayed preview, not the captured picture data.
            if(this.displayOrientation!=null){
                mCamera.setDisplayOrientation(this.displayOrientation);
            }else{
                mCamera.setDisplayOrientation(0);
            }
            CamParaUtil.getInstance().printSupportFocusMode(mParams);
            // Continuous-video focus is set only when the device lists it; otherwise the camera's
            // current focus mode is kept.
            if(mParams.getSupportedFocusModes().contains(
                    android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                mParams.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Parameters are applied before the display and preview start, so the preview runs
            // with the chosen sizes.
            mCamera.setParameters(mParams);
            try {
                if(this.previewCallback!=null){     // 添加预览回调
                    mCamera.setPreviewCallback(this.previewCallback);
                }
                mCamera.setPreviewDisplay(holder);

                mCamera.startPreview();//开启预览
            } catch (IOException e) {
                e.printStackTrace();
                return; // no preview runs
            }
            // State is updated only after startPreview returns without an IOException.
            isPreviewing = true;
            mPreviwRate = previewRate;
            // Parameters are read again so the logs show the sizes the camera actually accepted.
            mParams = mCamera.getParameters();
            Log.i(TAG, "最终设置:PreviewSize--With = " + mParams.getPreviewSize().width
                    + "Height = " + mParams.getPreviewSize().height);
            Log.i(TAG, "最终设置:PictureSize--With = " + mParams.getPictureSize().width
                    + "Height = " + mParams.getPictureSize().height);
        }

    }

    /**
     * Does nothing when no camera is open; the preview callback is cleared before stopping so no
     * frames reach a released camera.
     */
    public void doStopCamera(){
        if(null != mCamera)
        {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mPreviwRate = -1f;
            mCamera.release();
            mCamera = null;
        }
    }

    //自定义拍照
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {
        // 拍摄的未压缩原数据的回调
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myRawCallback:" + "onPictureTaken...");

        }
    };
    /**
     * Used only when myJpegPictureCallback is set. It decodes the JPEG and stops the preview, then
     * restarts it unless the custom callback returns false.
     */
    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        // 对jpeg图像数据的回调
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myJpegCallback:" + "onPictureTaken...");
            Bitmap b = null;
            if(null != data){
                // When data is null, b stays null and the preview is not stopped here, but the
                // restart below still runs if isStartPreview is true.
                b = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
                mCamera.stopPreview();
                isPreviewing = false;
            }

            // Defaults to restarting; only a custom callback that returns false leaves the preview
            // stopped.
            boolean isStartPreview=true;         //拍照成功是否需要继续预览
            if(myJpegPictureCallback!=null){    //交给自定义回调处理
                isStartPreview=myJpegPictureCallback.onPictureTaken(data,camera,b);
            }

            //重新浏览
            if(isStartPreview){
                mCamera.startPreview();
                isPreviewing = true;
            }


        }
    };

    /**
     * Called by doOpenCamera once its open attempt is over, whether or not a camera was opened.
     */
    public interface CamOpenOverCallback{
        public void cameraHasOpened();
    }

    /**
     * Ignored unless a preview is running on an open camera. No raw callback is passed. When
     * myJpegPictureCallback is set, the internal wrapper handles decoding and the preview restart.
     * Otherwise jpegPictureCallback is passed straight to the camera, and this class neither
     * clears isPreviewing nor restarts the preview.
     */
    public void doTakePicture(){
        if(isPreviewing && (mCamera != null)){
            if(this.myJpegPictureCallback!=null){
                mCamera.takePicture(this.shutterCallback, null, this.mJpegPictureCallback);
            }else{
                mCamera.takePicture(this.shutterCallback, null, this.jpegPictureCallback);
            }

        }
    }

    /**
     * 开关闪光灯
     */
    public void startFlashingLight(){
        // Each call flips the torch: the first call turns it on and the next turns it off.
        // startPreview is called again after each parameter change. Without an open camera the
        // flag is left unchanged.
        if(mCamera!=null){
            if(!isFlashingLighting){     //未开灯
                Camera.Parameters p = mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(p);
                mCamera.startPreview();     //开启闪光灯，重新开始预览
                isFlashingLighting=true;
            }else{
                isFlashingLighting=false;
                Camera.Parameters p = mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(p);
                mCamera.startPreview();     //关闭闪光灯，重新开始预览
            }

        }
    }

    /**
     * Implemented by callers who need the decoded Bitmap; the returned boolean decides whether the
     * preview restarts.
     */
    public interface JpegPictureCallback{
        /**
         *
         * @param data 最终照片的byte[]
         * @param camera 拍照所用的相机
         * @param b  最终照片
         * @return 是否重启预览
         */
        public boolean onPictureTaken(byte[] data, Camera camera, Bitmap b);
    }


    // 预览已停止时重新开始预览
    public void doRestartPreview() {
        // Acts only when the isPreviewing flag says the preview is stopped, so a running preview
        // is not restarted twice.
        if(mCamera!=null && !isPreviewing){
            mCamera.startPreview();
            isPreviewing = true;
        }
    }
}
