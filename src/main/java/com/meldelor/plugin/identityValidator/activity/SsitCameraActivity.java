/*
 * Runs a full-screen camera screen that captures one photo and returns it to its caller. onCreate
 * registers picture, shutter and preview callbacks on the shared CameraInterface, builds the
 * layout, and starts a thread that opens the camera after a delay. The open camera reports back
 * through cameraHasOpened, which starts the preview on the surface view. A capture is rotated,
 * JPEG-compressed (optionally toward a byte cap), Base64-encoded into imageBase64, and then the
 * confirm and retake buttons appear. finishSelf reads imageBase64 to choose success or failure,
 * saves the file, sets the result, broadcasts the intent, and clears mCameraInterface so that
 * later calls do nothing.
 */
package com.meldelor.plugin.identityValidator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelor.plugin.identityValidator.camera.CameraInterface;
import com.meldelor.plugin.identityValidator.camera.CameraSurfaceView;
import com.meldelor.plugin.identityValidator.camera.DisplayUtil;
import com.meldelor.plugin.identityValidator.camera.ImageUtil;
import com.meldelor.plugin.identityValidator.camera.SkannerView;
import com.meldelor.plugin.identityValidator.helper.IdentityValidatorAndroidPluginHelper;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements CamOpenOverCallback because this activity is what it passes to doOpenCamera, so the
 * camera opening can call cameraHasOpened back on it.
 */
public class SsitCameraActivity extends Activity implements CameraInterface.CamOpenOverCallback{
	private final String TAG = IdCardSkannerActivity.class.getName();
	
	private CameraSurfaceView surfaceView=null;
	/**
	 * The four sizes below are set once in initParams from the screen size and are reused by every
	 * button's layout params.
	 */
	private int topBtnMarginLeft;
	private int topBtnMarginBottom;
	private int topBtnWidth;
	private int takePicBtnMarginRight;
	
	private SkannerView skannerView;
	private ImageView flashBtn;
	private ImageView confirmBtn;
	private ImageView reTakeBtn;
	private ImageView skanBtn;
	private AlertDialog.Builder dialog;
	private ProgressDialog progressBar ;
	private String idNum;
	private String name;
	private Bitmap clipBitmap;
	private String apikey;
	private FrameLayout parentLayout;
	private Context context;
	float previewRate = -1f;
	private boolean isOnPreviewData = false;
	public static final String action = "idcard.scan";
	private final String IDCardResultRecieverAction = "com.meldelor.plugin.identityValidator.activity.OnCameraActivityReciever";
	private Integer cameraType;
	private Integer compressRate = 90; // 压缩比例（0-100）
	private String idBase64 = null; // 身份证照片图片
	/**
	 * Holds the last capture as a single Base64 string. Null means there is nothing to return: it
	 * starts null and is reset by back, the back button and retake.
	 */
	private String imageBase64;
	private boolean isFlashing = false;
	private CameraInterface mCameraInterface;
	/**
	 * A cap in bytes for the JPEG. Only a value above zero turns on the second compression pass in
	 * onPictureTaken.
	 */
	private int fileSize; // 自定义文件大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, so the window flags are set
		// first, ahead of the layout being built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		mCameraInterface =  CameraInterface.getInstance();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no cameraType extra, the back camera is used. compressRate and fileSize fall back
		// to 90 and 0 (no cap) in the same way.
		cameraType = bundle.getInt("cameraType", CameraInfo.CAMERA_FACING_BACK);
		compressRate = bundle.getInt("compressRate", 90);
		fileSize = bundle.getInt("fileSize", 0);
		
		// Any value other than the back camera is treated as the front camera. Either is pushed
		// to the shared CameraInterface, so each start opens its own camera.
		if(cameraType != CameraInfo.CAMERA_FACING_BACK){
			cameraType = CameraInfo.CAMERA_FACING_FRONT;
		}
		mCameraInterface.setCameraType(cameraType);

        CameraInterface.JpegPictureCallback myJpegPictureCallback = new CameraInterface.JpegPictureCallback(){

            @Override
            public boolean onPictureTaken(byte[] data, Camera camera, Bitmap sourceImageBitmap) {

                try {

                    // The bitmap is turned by the negative of the degree that ImageUtil gives for
                    // the current cameraType, so the saved JPEG has the orientation set here and
                    // not the sensor's raw one.
                    int cameraDegree = ImageUtil.getDisplayOritation(0, cameraType);

                    Bitmap rotaBitmap = ImageUtil.getRotateBitmap(sourceImageBitmap, -cameraDegree);

                    ByteArrayOutputStream outs = new ByteArrayOutputStream();

                    rotaBitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, outs);

                    // The first pass uses compressRate. If a cap is set and exceeded, the quality
                    // is scaled by cap/size. For example, a cap of 100000 with a first result of
                    // 250000 gives cRate 0.4 and quality 40. That second stream replaces the first
                    // and is used whatever size it comes out at.
                    int imageSize = outs.toByteArray().length;
                    if(fileSize > 0 && imageSize > fileSize){
                        outs = new ByteArrayOutputStream();
                        float cRate = (float) fileSize / imageSize;

                        int compressRateTemp = (int) (cRate * 100);
                        rotaBitmap.compress(Bitmap.CompressFormat.JPEG, compressRateTemp, outs);

                    }

                    Log.i(TAG, "compressRate  : " + String.valueOf(compressRate) + "  ===========压缩文件===========  大小  : " + outs.toByteArray().length + "  fileSize : " + fileSize);

                    byte[] base64 = Base64.encode(outs.toByteArray(), Base64.DEFAULT);

                    imageBase64 = new String(base64);

                    imageBase64 = imageBase64.replaceAll("\r\n", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                showConfirmAndReTakeBtn();
                return false;
            }
        };

        mCameraInterface.setMyJpegPictureCallback(myJpegPictureCallback);

	    // The shutter callback only logs. It is registered so CameraInterface has a
	    // ShutterCallback to pass along when taking a picture.
	    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

            @Override
            public void onShutter() {
                Log.i(TAG, "myShutterCallback:onShutter...");
            }
        };
        mCameraInterface.setShutterCallback(mShutterCallback);

		Camera.PreviewCallback myPreviewCallback = new Camera.PreviewCallback()
		{
			@Override
			public void onPreviewFrame(byte[] data, Camera camera)
			{
				if(isOnPreviewData)
				{
			        Log.d(TAG, "==mCameraInterface==onPreviewFrame==");
				}
			}
		};
		mCameraInterface.setPreviewCallback(myPreviewCallback);

		// context must be set before initParams and initLayout, since both read it to reach system
		// services and to create views.
		context = this;
		parentLayout = new FrameLayout(context);

		parentLayout.setKeepScreenOn(true);

		// initParams has to run before initLayout, because every LayoutParams built there reads
		// the sizes it computes.
		initParams();
		initLayout();
		setContentView(parentLayout);

        // onCreate starts the delayed open. The onResume that follows finds openThread non-null
        // and starts no second thread. Only after onPause clears the field does onResume start a
        // new one.
        if(openThread == null) {
			openThread = new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // onPause stopped the camera meanwhile
					}
					Log.i(TAG, "doOpenCamera _sleep_!!!");
					CameraInterface cameraInterface = mCameraInterface; // null once finishSelf ran
					if (cameraInterface != null) {
						cameraInterface.doOpenCamera(SsitCameraActivity.this);
					}
				}
			};
			openThread.start();
		}

	}

	/**
	 * Derives button size and margins from the default display. For example, with a width of 1080
	 * and a height of 1920: topBtnWidth is 54, both side margins are 43 - 27 = 16, and the bottom
	 * margin is 14.
	 */
	private void initParams()
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        topBtnWidth = ((int)(width  * 0.05));
        topBtnMarginLeft = ((int)(width * 0.04)) - (topBtnWidth/2);
        topBtnMarginBottom = ((int)(height * 0.0075));
        takePicBtnMarginRight = ((int)(width * 0.04))- (topBtnWidth/2);

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Clearing imageBase64 first makes finishSelf report success false even if a photo was
        // captured but not confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            imageBase64 = null;
            finishSelf();
        }

        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Does nothing unless a dialog exists and is on screen, so it can be called at any time.
	 */
	private void hideProgress() {
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.hide();
			progressBar.dismiss();
		}
	}
	
	/**
	 * Each call replaces progressBar with a new ProgressDialog and shows it.
	 */
	private void showProgress() {
		progressBar = new ProgressDialog(context);

		if(progressBar != null){
			if(!progressBar.isShowing()){
				progressBar.show();
			}
		}else{
			FrameLayout progressBarLayout=new FrameLayout(context);
			FrameLayout.LayoutParams progressBarLayoutParams=new FrameLayout.LayoutParams(30,30);

			progressBar.setContentView(progressBarLayout, progressBarLayoutParams);

			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.setIndeterminate(false);
			progressBar.setCancelable(false);

			ProgressDialog.show(context, "提示", "加载中，请稍后……");

		}

	}
	
	/**
	 * Keeps the builder in the dialog field. The dialog can't be cancelled, so only its single
	 * positive button, which runs the given listener, closes it.
	 */
	private void showDialog(String title, String message, DialogInterface.OnClickListener mOnClickListener) {
		dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton("重试", mOnClickListener);
		dialog.setCancelable(false);
		dialog.show();
	}

    /**
     * Holds the thread that is waiting to open the camera. Null means no open is pending, and the
     * next onResume will start one.
     */
    private Thread openThread = null;
	
	@Override
	protected void onResume() {
		super.onResume();
        if(openThread == null) {
			openThread = new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // onPause stopped the camera meanwhile
					}
					Log.i(TAG, "doOpenCamera _sleep_!!!");
					CameraInterface cameraInterface = mCameraInterface; // null once finishSelf ran
					if (cameraInterface != null) {
						cameraInterface.doOpenCamera(SsitCameraActivity.this);
					}
				}
			};
			openThread.start();
        }
	}
	
	@SuppressLint("NewApi")
	private void initLayout()
	{
		parentLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// The back button sits at the bottom left. Its touch handler returns true so it receives
		// the ACTION_UP that follows ACTION_DOWN.
		ImageView backBtn = new ImageView(context);
		FrameLayout.LayoutParams backBtnParams = new FrameLayout.LayoutParams(topBtnWidth,topBtnWidth);
		backBtnParams.gravity = Gravity.BOTTOM;
		backBtnParams.leftMargin = topBtnMarginLeft;
		backBtnParams.bottomMargin = topBtnMarginBottom;
		backBtn.setImageDrawable(context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("identity_verify_back_icon")));
		backBtn.setLayoutParams(backBtnParams);
		backBtn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Like the back key, this drops a photo that was captured but not confirmed, so
				// finishSelf reports success false.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setAlpha(0.5f);
					Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
				}
				if (event.getAction()==MotionEvent.ACTION_UP) {
					Log.d(TAG, "后退");
					imageBase64 = null;
					finishSelf();
				}
				return true;
				
			}
		});

		// The flash button sits at the top left. It is created for both cameras but is added to
		// the layout only for the back camera.
		flashBtn = new ImageView(context);
		FrameLayout.LayoutParams flashBtnParams = new FrameLayout.LayoutParams(topBtnWidth,topBtnWidth);
		flashBtnParams.gravity = Gravity.TOP;
		flashBtnParams.leftMargin = topBtnMarginLeft;
		flashBtnParams.bottomMargin = topBtnMarginBottom;
		flashBtn.setImageDrawable(context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("identity_verify_start_flashing_icon")));
		flashBtn.setLayoutParams(flashBtnParams);
		flashBtn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setAlpha(0.5f);
					Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
				}
				if (event.getAction()==MotionEvent.ACTION_UP) {
					Log.d(TAG, "打开闪光灯");
					v.setAlpha(1f);
					// The icon and isFlashing flip on each release. startFlashingLight is called
					// the same way for both directions, so CameraInterface decides the actual
					// light state.
					if(isFlashing){
						flashBtn.setImageDrawable(context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("identity_verify_start_flashing_icon")));
						isFlashing = false;
					}else{
						flashBtn.setImageDrawable(context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("identity_verify_close_flashing_icon")));
						isFlashing = true;
					}
					mCameraInterface.startFlashingLight();
				}
				return true;
				
			}
		});
		
		// The shutter button sits at the middle of the right edge. Its result arrives later in the
		// JpegPictureCallback registered in onCreate, not as a return value here.
		skanBtn = new ImageView(context);
		FrameLayout.LayoutParams skanBtnParams = new FrameLayout.LayoutParams(topBtnWidth,topBtnWidth);
		skanBtnParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		skanBtnParams.rightMargin = takePicBtnMarginRight;
		skanBtn.setImageDrawable(context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("identity_verify_skan_icon")));
		skanBtn.setLayoutParams(skanBtnParams);
		skanBtn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setAlpha(0.5f);
					Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
				}
				if (event.getAction()==MotionEvent.ACTION_UP) {
					Log.d(TAG, "拍照！！");
					Log.d(TAG, "获取图片");
					v.setAlpha(1f);
					mCameraInterface.doTakePicture();
				}
				return true;
				
			}
		});

		// A full-screen transparent layer that holds the SkannerView overlay drawn above the
		// camera preview.
		FrameLayout skanLayout = new FrameLayout(context);
		skanLayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams skanLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		skanLayoutParams.gravity = Gravity.CENTER;
		skanLayout.setLayoutParams(skanLayoutParams);
		skanLayout.setAlpha(1f);
		skannerView = new SkannerView(context);
		FrameLayout.LayoutParams skannerViewParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		skannerViewParams.gravity = Gravity.CENTER;
		skanLayout.addView(skannerView);
		
		// initSurfaceView creates surfaceView, so it must run before the addView calls.
		// FrameLayout draws later children on top, giving preview, then overlay, then buttons.
		initSurfaceView();
		
		parentLayout.addView(surfaceView);
		parentLayout.addView(skanLayout);
		parentLayout.addView(backBtn);
		if(cameraType != null && cameraType == Camera.CameraInfo.CAMERA_FACING_BACK){
			// 只有后置摄像头的时候才开启闪光灯
			parentLayout.addView(flashBtn);
		}

		parentLayout.addView(skanBtn);
	}
	
	@SuppressWarnings("deprecation")
	private void initSurfaceView(){
		surfaceView = new CameraSurfaceView(context);
		LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(0, 0);

		surfaceView.setLayoutParams(relLayoutParams);

		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();

        Point screenSize = DisplayUtil.getScreenMetrics(this);

        params.width = screenSize.x;
        params.height = screenSize.y;

        previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
        surfaceView.setLayoutParams(params);
	}


	@Override
	public void cameraHasOpened() {
        SurfaceHolder holder = surfaceView.getSurfaceHolder();
        CameraInterface.getInstance().doStartPreview(holder, DisplayUtil.getScreenMetrics(SsitCameraActivity.this).x, DisplayUtil.getScreenMetrics(SsitCameraActivity.this).y);
	}

	@Override
	protected void onPause() {
		super.onPause();
        if(mCameraInterface != null) {
            mCameraInterface.doStopCamera();
        }
		if(openThread != null) {
			// An interrupt that lands during the 500 ms sleep ends the thread before doOpenCamera.
			openThread.interrupt();
			openThread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private Map<String,Object> finalResultMap = null;

	/**
	 * Builds the result intent, stops and releases the camera, broadcasts, and finishes. With a
	 * capture, the image is first written to the helper's file path, and that same path is put in
	 * the result map.
	 */
	private void finishSelf() {
		if (mCameraInterface == null) {
			return; // already finished, e.g. by a second tap
		}
		Intent intent = new Intent();
		// Receivers must register for this action string to get the broadcast. It carries the same
		// success flag and resultMap that are given to setResult.
		intent.setAction("com.meldelor.plugin.identityValidator.activity.onSsitCameraReciever");
        if(imageBase64 != null){
            finalResultMap =  new HashMap<>();

            IdentityValidatorAndroidPluginHelper.saveImageFileByBase64(imageBase64, IdentityValidatorAndroidPluginHelper.getImgeFilePath());

            finalResultMap.put("imageBase64Path", IdentityValidatorAndroidPluginHelper.getImgeFilePath());

            // The HashMap is passed as a Serializable extra under "resultMap", holding only the
            // key "imageBase64Path".
            intent.putExtra("resultMap", (Serializable) finalResultMap);

            intent.putExtra("success", true);

        }else{
            intent.putExtra("success", false);
        }
		// Result code 300 is set on both the success and failure paths. Callers tell the two apart
		// by the "success" extra.
		setResult(300, intent);
        // mCameraInterface is nulled right after this call, so a second finishSelf returns at its
        // start. onPause and the open thread check for null for the same reason.
        mCameraInterface.doStopCamera();
        mCameraInterface = null;
		context.sendBroadcast(intent);
		Log.d(TAG, "==onDestroy==");
		finish();
	}
	
	private class SsitCameraAsyncTask extends AsyncTask<Map<String, Object>, Integer, Map<String, Object>>{
        @Override
        protected Map<String, Object> doInBackground(Map<String, Object>... params) {

            return null;
        }
    }

    /**
     * 展示拍照完毕后的确认和重拍按钮
     */
    private void showConfirmAndReTakeBtn(){
    	Map<String, Integer> size = skannerView.getSize();
    	if(confirmBtn == null){
    		confirmBtn = new ImageView(context);
			FrameLayout.LayoutParams confirmBtnParams = new FrameLayout.LayoutParams(topBtnWidth,topBtnWidth);
			confirmBtnParams.gravity = Gravity.TOP | Gravity.RIGHT;
			confirmBtnParams.topMargin = size.get("y");
			confirmBtnParams.rightMargin = takePicBtnMarginRight;
			confirmBtn.setImageDrawable(context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("identity_verify_confirm")));
			confirmBtn.setLayoutParams(confirmBtnParams);
			confirmBtn.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction()== MotionEvent.ACTION_DOWN){
                        v.setAlpha(0.5f);
                        Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
                    }
                    if (event.getAction()==MotionEvent.ACTION_UP) {
                        Log.d(TAG, "拍照！！");
                        Log.d(TAG, "获取图片");
                        v.setAlpha(1f);
                        // Confirming keeps imageBase64 as it is, so finishSelf takes the success
                        // path whenever the capture encoded without error.
                        hideConfirmAndReTakeBtn();
                        finishSelf();
                    }
                    return true;

                }
            });

			parentLayout.addView(confirmBtn);
    	}else{
    		confirmBtn.setVisibility(View.VISIBLE);
    	}
    	
    	if(reTakeBtn == null){
    		
    		reTakeBtn = new ImageView(context);
    		
    		FrameLayout.LayoutParams reTakeBtnParams = new FrameLayout.LayoutParams(topBtnWidth,topBtnWidth);
    		
    		reTakeBtnParams.gravity = Gravity.BOTTOM |  Gravity.RIGHT;
    		reTakeBtnParams.bottomMargin = size.get("y");
    		reTakeBtnParams.rightMargin = takePicBtnMarginRight;
    		
    		reTakeBtn.setImageDrawable(context.getResources().getDrawable(UZResourcesIDFinder.getResDrawableID("identity_verify_restart")));
    		
    		reTakeBtn.setLayoutParams(reTakeBtnParams);
    		
    		reTakeBtn.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                	if(event.getAction()==MotionEvent.ACTION_DOWN){
                		v.setAlpha(0.5f);
                		Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
                	}
                	if (event.getAction()==MotionEvent.ACTION_UP) {
                		Log.d(TAG, "拍照！！");
                		Log.d(TAG, "获取图片");
                	    v.setAlpha(1f);
                	    // Retake clears the capture first, so leaving afterwards reports failure.
                	    // It then restarts the preview and brings the shutter button back.
                	    imageBase64 = null;
                		mCameraInterface.doRestartPreview();
                	    // 重新拍照
                	    hideConfirmAndReTakeBtn();
                	}
                	return true;
                	
                }
            });
    		
			parentLayout.addView(reTakeBtn);
    		
    	}else{
    		reTakeBtn.setVisibility(View.VISIBLE);
    	}

        // The shutter button is hidden while confirm and retake are shown, so no second capture
        // can start during the choice.
        skanBtn.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Each view is null-checked because confirm and retake exist only after the first capture.
     * INVISIBLE keeps them in the layout for showConfirmAndReTakeBtn to reuse.
     */
    private void hideConfirmAndReTakeBtn(){
    	if(confirmBtn != null){
    		confirmBtn.setVisibility(View.INVISIBLE);
    	}
    	if(reTakeBtn != null){
    		reTakeBtn.setVisibility(View.INVISIBLE);
    	}

		if(skanBtn != null) {
			skanBtn.setVisibility(View.VISIBLE);
		}
    }

}
