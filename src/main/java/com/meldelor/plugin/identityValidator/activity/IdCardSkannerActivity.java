/*
 * Full-screen camera screen that captures one preview frame of an identity card on request, turns
 * it into a JPEG and may check it with a cloud recognition call. It then saves the image and
 * reports back by broadcast. onCreate reads the options from the intent extras, builds the view
 * tree, and starts a thread that opens the camera after 500 ms; cameraHasOpened then starts the
 * preview. The scan button sets isOnPreviewData, so the next preview frame goes to
 * IdentityVerifyAsyncTask and the flag is cleared. A successful task stores its map in
 * finalResultMap and calls finishSelf, which stops the camera, nulls mCameraInterface and
 * broadcasts the result; a failed task shows a retry dialog.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hanvon.HWCloudManager;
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

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IdCardSkannerActivity extends Activity implements
		CameraInterface.CamOpenOverCallback {

	private final String TAG = IdCardSkannerActivity.class.getName();
	/**
	 * Side length in pixels of each square button, set in initParams to 5% of the screen width.
	 */
	private int topBtnWidth;// 顶部按钮宽度
	/**
	 * Chosen so that the button's centre sits about 4% of the screen width from the edge; also
	 * used as the scan button's right margin.
	 */
	private int topBtnMarginLeft;// 顶部按钮左边距
	private int topBtnMarginBottom;// 顶部按钮下边距
	private int takePicBtnMarginRight;// 拍照按钮有边距

	private CameraSurfaceView surfaceView = null;

	private ProgressDialog progressBar;// 进度条
	private AlertDialog.Builder dialog;// 对话框
	private FrameLayout parentLayout;
	private ImageView flashBtn;// 闪光灯按钮
	private Context context;
	/**
	 * Thread that opens the camera after a delay; onPause interrupts and nulls it so that onResume
	 * can start a new one.
	 */
	private Thread openThread;
	/**
	 * Byte length of the current JPEG in the background task; it is also printed in onPostExecute.
	 */
	private int imageSize;
	/**
	 * Frame bitmap written by the background task, possibly downscaled, and read again in
	 * onPostExecute.
	 */
	private Bitmap clipBitmap;

	public final String action = "idcard.scan";

	private String apikey;// 授权密钥
	/**
	 * JPEG quality (0 to 100) passed to compressToJpeg; onCreate replaces it with the compressRate
	 * extra, default 90.
	 */
	private Integer compressRate = 90;// 压缩率
	private Integer idCardDirec;// 身份证方向
	/**
	 * Target JPEG size in bytes; 0 turns the size reduction off.
	 */
	private Integer fileSize;// 文件大小
	/**
	 * Largest allowed width or height of the decoded bitmap, in pixels; the default is 1400.
	 */
	private Integer pixelsLimit;// 分辨率
	/**
	 * True only when the enable extra is exactly 1; only then is the frame sent for recognition
	 * and its fields checked.
	 */
	private boolean enable;// 是否进行超脑识别
	private String idNum;// 身份证号

	/**
	 * Set by the scan button and cleared once a frame is dispatched, so each tap yields at most
	 * one task.
	 */
	private boolean isOnPreviewData = false;// 是否获取预览数据
	private String name;// 姓名
	/**
	 * Base64 text of the JPEG, with CR LF pairs removed, that is written to the image file.
	 */
	private String idBase64 = null;
	private boolean isFlashing = false;
	private SkannerView skannerView;
	/**
	 * Raw recognition response, used here only for logging in onPostExecute.
	 */
	private String mSkanResult;//扫描结果

	/**
	 * Action of the broadcast that finishSelf sends with the success flag and the result map.
	 */
	private final String IDCardResultRecieverAction = "com.meldelor.plugin.identityValidator.activity.OnIDCardResultReciever";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature is only accepted before any content is set, so the window flags
		// come first in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		// The camera helper is a shared singleton; the back camera is selected before anything
		// opens it.
		mCameraInterface = CameraInterface.getInstance();
		mCameraInterface.setCameraType(Camera.CameraInfo.CAMERA_FACING_BACK);

		// 获取界面传递过来的参数
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// Options from the caller; a missing int falls back to the default given here, and a
		// missing apikey leaves the field null.
		apikey = bundle.getString("apikey");
		compressRate = bundle.getInt("compressRate", 90);
		int enableInt = bundle.getInt("enable", 0);
		idCardDirec = bundle.getInt("idCardDirec", 0);
		pixelsLimit = bundle.getInt("pixelsLimit", 1400);
		fileSize = bundle.getInt("fileSize", 0);

		if (enableInt == 1) {
			this.enable = true;
		} else {
			this.enable = false;
		}
		// The callback sees every preview frame but only acts after the scan button has set
		// isOnPreviewData. It passes the raw frame bytes and the camera to a new task and clears
		// the flag, so later frames are ignored until the next tap.
		mCameraInterface.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (isOnPreviewData) {
					Log.d(TAG, "==mCameraInterface==onPreviewFrame==");
					String filename = String.valueOf(System
							.currentTimeMillis());
					IdentityVerifyAsyncTask identityVerifyAsyncTask = new IdentityVerifyAsyncTask();
					Map<String, Object> identityVerifyAsyncTaskMap = new HashMap<String, Object>();
					identityVerifyAsyncTaskMap.put("imageBytes", data);// 获取预览层的图片数据
					identityVerifyAsyncTaskMap.put("camera", camera);

					identityVerifyAsyncTask
							.execute(identityVerifyAsyncTaskMap);
					isOnPreviewData = false;
				}
			}
		});

		this.context = IdCardSkannerActivity.this;
		parentLayout = new FrameLayout(context);
		parentLayout.setKeepScreenOn(true);
		// initParams must run before initLayout, because the button sizes and margins it computes
		// are used to build the layout params.
		initParams();
		initLayout();


        setContentView(parentLayout);

		// The camera is opened off the main thread after a 500 ms sleep. If the thread is
		// interrupted during the sleep, it ends without opening the camera. The preview
		// starts later, in cameraHasOpened.
		openThread = new Thread() {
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
					cameraInterface.doOpenCamera(IdCardSkannerActivity.this);
				}
			}
		};

		openThread.start();

	}

	/**
	 * android手机分辨率，向不同的方向像素点渲染，通过这个方法兼容不同的机型 初始化布局参数
	 */
	private void initParams() {
		// 获取Windows窗口默认属性
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取手机的宽高像素
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// 顶部按钮宽度为手机屏幕宽度的0.05
		topBtnWidth = (int) (0.05 * width);
		// Example: on a screen 1080 px wide the button is (int)54.0 = 54 px, and the margin is
		// (int)43.2 − 54/2 = 43 − 27 = 16 px.
		topBtnMarginLeft = (int) (0.04 * width) - topBtnWidth / 2;
		// Bottom margin is 0.75% of the screen height, e.g. (int)(0.0075 × 1920) = 14 px.
		topBtnMarginBottom = (int) (0.0075 * height);
		takePicBtnMarginRight = (int) (0.04 * width) - topBtnWidth / 2;// 拍照按钮有边距
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		// Only a dialog that is currently showing is hidden and dismissed; a null or already
		// hidden one is left alone.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.hide();
			progressBar.dismiss();
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgress() {
		// A new dialog is built on every call and shown at once with default settings; the field
		// keeps the latest one so that hideProgress can close it.
		progressBar = new ProgressDialog(context);
		if (progressBar != null) {
			if (!progressBar.isShowing()) {
				progressBar.show();
			}

		} else {
			FrameLayout pLayout = new FrameLayout(context);
			FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(
					30, 30);
			progressBar.setContentView(pLayout, pLayoutParams);
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.setIndeterminate(false);
			progressBar.setCancelable(false);
			ProgressDialog.show(context, "提示", "加载中，请稍后……");
		}
	}

	/**
	 * Shows an alert whose only button, labelled for retry, runs the given listener; the back key
	 * and taps outside do not close it.
	 */
	private void showDialog(String title, String message,
			DialogInterface.OnClickListener mOnClickListener) {
		// 创建与对话框类
		dialog = new AlertDialog.Builder(context);
		// 设置对话框的标题
		dialog.setTitle(title);
		// 设置对话框的内容
		dialog.setMessage(message);
		// 设置对话框的按钮
		dialog.setPositiveButton("重试", mOnClickListener);
		dialog.setCancelable(false);
		// 显示对话框
		dialog.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * 重写onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// openThread is null only after onPause has cleared it, so the first resume after onCreate
		// does not open the camera a second time.
		if (openThread == null) {
			openThread = new Thread() {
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
						cameraInterface.doOpenCamera(IdCardSkannerActivity.this);
					}
				}
			};
			openThread.start();
		}
	}

	/**
	 * 重写onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The camera is stopped on every pause; mCameraInterface is null after finishSelf, which
		// makes this step skip once the screen has closed.
		if (mCameraInterface != null) {
			mCameraInterface.doStopCamera();
		}
		if (openThread != null) {
			// Interrupting a thread that is still in its 500 ms sleep makes it return without
			// opening the camera; nulling the field lets onResume start a new one.
			openThread.interrupt();
			openThread = null;
		}
	}

	/**
	 * 初始化界面
	 */

	@SuppressLint("NewApi")
	private void initLayout() {
		parentLayout.setBackgroundColor(Color.TRANSPARENT);
		// *********************************返回操作按钮***************************************************
		ImageView backBtn = new ImageView(context);
		FrameLayout.LayoutParams backBtnParams = new FrameLayout.LayoutParams(
				topBtnWidth, topBtnWidth);
		// Back button at the bottom-left corner.
		backBtnParams.gravity = Gravity.BOTTOM;
		backBtnParams.leftMargin = topBtnMarginLeft;
		backBtnParams.bottomMargin = topBtnMarginBottom;
		backBtn.setImageDrawable(context.getResources().getDrawable(
				UZResourcesIDFinder
						.getResDrawableID("identity_verify_back_icon")));
		backBtn.setLayoutParams(backBtnParams);
		// On release, the back button stops the camera and broadcasts a cancel message with
		// success false on its own action. finishSelf then sends the result broadcast as well. The
		// mCameraInterface check makes taps after closing do nothing.
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
					Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
				}
				if (event.getAction() == MotionEvent.ACTION_UP && mCameraInterface != null) {
					Log.d(TAG, "后退");

					Intent intent = new Intent();
					intent.setAction("com.meldelor.plugin.yolanda.activity.OnCameraActivityReciever");
					IdCardSkannerActivity.this.setResult(300, intent);
					mCameraInterface.doStopCamera();
					intent.putExtra("msg", "取消操作");
					intent.putExtra("success", false);
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
					finishSelf();
				}
				return true;
			}
		});
		// *********************************闪光灯按钮***************************************************
		flashBtn = new ImageView(context);
		FrameLayout.LayoutParams flashBtnParams = new FrameLayout.LayoutParams(
				topBtnWidth, topBtnWidth);
		// Flash button at the top-left corner.
		flashBtnParams.gravity = Gravity.TOP;
		flashBtnParams.leftMargin = topBtnMarginLeft;
		flashBtnParams.bottomMargin = topBtnMarginBottom;
		flashBtn.setImageDrawable(context.getResources().getDrawable(
				UZResourcesIDFinder
						.getResDrawableID("identity_verify_start_flashing_icon")));
		flashBtn.setLayoutParams(flashBtnParams);
		// Each release flips isFlashing, swaps the icon to match it and calls startFlashingLight;
		// the same call is made whether the light is being turned on or off, so the icon follows
		// isFlashing alone.
		flashBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
					Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d(TAG, "打开闪光灯");
					v.setAlpha(1.0f);
					if (isFlashing) {
						flashBtn.setImageDrawable(context
								.getResources()
								.getDrawable(
										UZResourcesIDFinder
												.getResDrawableID("identity_verify_start_flashing_icon")));
						isFlashing = false;

					} else {
						flashBtn.setImageDrawable(context
								.getResources()
								.getDrawable(
										UZResourcesIDFinder
												.getResDrawableID("identity_verify_close_flashing_icon")));
						isFlashing = true;
					}
					mCameraInterface.startFlashingLight();
				}
				return true;
			}
		});
		// *********************************扫描按钮***************************************************
		ImageView skanBtn = new ImageView(context);
		FrameLayout.LayoutParams skanBtnParams = new FrameLayout.LayoutParams(
				topBtnWidth, topBtnWidth);
		// Scan button, centred vertically at the right edge.
		skanBtnParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		skanBtnParams.rightMargin = topBtnMarginLeft;
		skanBtn.setImageDrawable(context.getResources().getDrawable(
				UZResourcesIDFinder
						.getResDrawableID("identity_verify_skan_icon")));
		skanBtn.setLayoutParams(skanBtnParams);
		// A release only arms isOnPreviewData and shows the spinner; the capture itself happens in
		// the next preview callback, and onPostExecute closes the spinner.
		skanBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
					Log.d(TAG, "==MotionEvent.ACTION_DOWN==");
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.d(TAG, "扫描");

					Log.d(TAG, "获取预览数据");
					v.setAlpha(1.0f);
					IdCardSkannerActivity.this.isOnPreviewData = true;
					showProgress();
				}
				return true;
			}
		});
		// *********************************扫描框***************************************************
		FrameLayout skanLayout = new FrameLayout(context);
		skanLayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams skanLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		skanLayoutParams.gravity = Gravity.CENTER;
		skanLayout.setLayoutParams(skanLayoutParams);
		skanLayout.setAlpha(1.0f);
		// The scan frame overlay fills the screen above the camera preview.
		skannerView = new SkannerView(context);
		FrameLayout.LayoutParams skannerViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		skannerViewParams.gravity = Gravity.CENTER;
		skanLayout.addView(skannerView);

		// *********************************扫描框内层***************************************************
		RelativeLayout skanInnerLayout = new RelativeLayout(context);
		skanInnerLayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams skanInnerLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		skanInnerLayoutParams.setMargins(100, 100, 100, 100);
		skanInnerLayout.setLayoutParams(skanInnerLayoutParams);
		// *********************************正反面提示文字***************************************************
		TextView titleText = new TextView(context);
		FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.gravity = Gravity.CENTER;
		// idCardDirec 0 asks for the front of the card to face up; any other value asks for the
		// back.
		if (idCardDirec == 0) {
			titleText.setText("请将身份证放置屏幕中央，正面朝上");
		} else {
			titleText.setText("请将身份证放置屏幕中央，背面朝上");
		}

		titleText.setTextColor(Color.GREEN);// 设置颜色
		titleText.setBackgroundColor(Color.TRANSPARENT);
		titleText.setTextSize(18);// setTextSize的单位是sp
		titleText.setLayoutParams(titleLayoutParams);
		titleText.setGravity(Gravity.CENTER);

		// *********************************加入布局***************************************************
		FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		parentLayout.setLayoutParams(relLayoutParams);
		// Children are drawn in the order they are added, so the camera surface is at the bottom
		// and the buttons on top; initSurfaceView must run first because surfaceView is null until
		// then.
		initSurfaceView();
		parentLayout.addView(surfaceView);
		parentLayout.addView(skanLayout);
		parentLayout.addView(titleText);
		parentLayout.addView(backBtn);
		parentLayout.addView(flashBtn);
		parentLayout.addView(skanBtn);

	}

	/**
	 * 初始化surfaceView
	 *
	 */
	float previewRate = -1f;

	private void initSurfaceView() {
		surfaceView = new CameraSurfaceView(context);
		// The zero-size params only give the view a params object; that same object then gets the
		// screen width and height in pixels.
		LinearLayout.LayoutParams relLayoutParams = new LinearLayout.LayoutParams(0, 0);
		surfaceView.setLayoutParams(relLayoutParams);
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this);
		surfaceView.setLayoutParams(params);
	}

	@Override
	public void cameraHasOpened() {
		// Callback from CameraInterface after doOpenCamera; starts the preview on this surface's
		// holder at the full screen size.
		SurfaceHolder holder = surfaceView.getSurfaceHolder();
		CameraInterface.getInstance().doStartPreview(holder,
				DisplayUtil.getScreenMetrics(this).x,
				DisplayUtil.getScreenMetrics(this).y);
	}

	/**
	 * 异步线程
	 *
	 */
	private class IdentityVerifyAsyncTask extends
			AsyncTask<Map<String, Object>, Integer, Map<String, Object>> {

		/**
		 * Converts the frame to JPEG, shrinks it toward fileSize, limits the bitmap to
		 * pixelsLimit, Base64-encodes it, and optionally validates it by recognition before
		 * saving. It returns null on any recognition rejection; otherwise it returns a map with
		 * the file path and, when enable is set, the raw recognition text.
		 */
		@Override
		protected Map<String, Object> doInBackground(
				Map<String, Object>... params) {
			Camera camera = (Camera) params[0].get("camera");
			byte[] imageBytes = (byte[]) params[0].get("imageBytes");
			Log.d(TAG, "==doInBackground==");
			Camera.Parameters parameters = camera.getParameters();
			// The preview size and format are read from the camera when the task runs, and
			// YuvImage uses them as the layout of the frame bytes.
			Camera.Size size = parameters.getPreviewSize();
			// YuvImage是用来将YUV数据转存为JPEG图片的类，所以必要传入图片大小
			YuvImage image = new YuvImage(imageBytes,
					parameters.getPreviewFormat(), size.width, size.height, null);
			// 输出流，后面进行图片裁剪需要
			ByteArrayOutputStream outs = new ByteArrayOutputStream();

			// 将预览图片通过流的方式压缩成JPEG图片
			image.compressToJpeg(new Rect(0, 0, image.getWidth(),
					image.getHeight()), compressRate, outs);
			// Size of the first JPEG, at the caller's quality.
			imageSize = outs.toByteArray().length;

			Log.i(TAG, "=======================imageSize:" + imageSize
					+ "   fileSize :" + String.valueOf(fileSize));
			// 是否要压缩大小
			if (fileSize == 0) {
				// 0不压缩
				Log.i(TAG, "不压缩");
			} else {
				// 压缩图片到指定大小
				if (fileSize < imageSize) {
					// Quality is scaled by the ratio of target size to actual size. Example:
					// fileSize 50000, imageSize 200000 and compressRate 90 give cRate 0.25 and
					// quality (int)22.5 = 22. There is one recompression and no check afterwards.
					float cRate = (float) fileSize / imageSize;
					Log.i(TAG, "===========压缩文件===========cRate : " + cRate
							+ "   compressRate : " + String.valueOf(compressRate));
					int compressRateTemp = (int) (compressRate * cRate);
					outs = new ByteArrayOutputStream();
					image.compressToJpeg(new Rect(0, 0, image.getWidth(),
							image.getHeight()), compressRateTemp, outs);
					imageSize = outs.toByteArray().length;

					Log.i(TAG, "imageSize : " + imageSize
							+ "  ===========压缩文件===========cRate : " + cRate
							+ "   compressRate : " + compressRateTemp);
				}
			}
			// imageSize matches the length of outs here, because both come from the same, latest
			// compression.
			clipBitmap = BitmapFactory.decodeByteArray(outs.toByteArray(), 0,
					imageSize);

			// 压缩分辨率
			if (clipBitmap.getWidth() > pixelsLimit
					|| clipBitmap.getHeight() > pixelsLimit) {

				// The longer side is clamped to pixelsLimit and the other side scaled by the same
				// ratio. Example: 1920×1080 with a limit of 1400 gives a rate of 0.7292 and a
				// height of (int)787.5 = 787, so 1400×787.
				int picWidth = clipBitmap.getWidth();
				int picHeight = clipBitmap.getHeight();

				if (clipBitmap.getWidth() > clipBitmap.getHeight()) {
					if (clipBitmap.getWidth() > pixelsLimit) {
						picWidth = pixelsLimit;

						float rate = (float) pixelsLimit
								/ clipBitmap.getWidth();
						picHeight = (int) (clipBitmap.getHeight() * rate);

					}
				} else {
					if (clipBitmap.getHeight() > pixelsLimit) {
						picHeight = pixelsLimit;
						float rate = (float) pixelsLimit
								/ clipBitmap.getHeight();
						picWidth = (int) (clipBitmap.getWidth() * rate);
					}
				}
				clipBitmap = ImageUtil.transImage(clipBitmap, picWidth,
						picHeight, 100);
			}

			Log.i(TAG, "clipBitmap_length:" + imageSize);
			System.out.println("clipBitmap_length:" + imageSize);
			// 数据重置
			imageSize = outs.toByteArray().length;
			// The Base64 text is made from outs, the JPEG after any size reduction.
			byte[] idBytes = Base64.encode(outs.toByteArray(), Base64.DEFAULT);
			idBase64 = new String(idBytes);
			idBase64 = idBase64.replaceAll("\r\n", "");

			Map<String, Object> resultMap = new HashMap<String, Object>();

			// 启用超脑错误提示
			if (enable) {
				// A new client is created for each task with the caller's apikey; idCardLanguage
				// runs on clipBitmap and its text is parsed as JSON below.
				HWCloudManager mHWCloudManager = new HWCloudManager(context,
						apikey);

				// 获取识别文字信息
				String skanResult = mHWCloudManager
						.idCardLanguage(clipBitmap);
				Log.i(TAG, "扫描结果_:" + skanResult);
				System.out.println("扫描结果_:" + skanResult);
				mSkanResult = skanResult;

                // Every rejection from here on returns null, which onPostExecute turns into the
                // retry dialog; in that case no file is saved.
                if(skanResult == null){
                    return null;
                }
                try {
                    if(skanResult.isEmpty()){
                        return null;
                    }
                    JSONObject jsonObject = new JSONObject(skanResult);
                    String code = jsonObject.getString("code");
                    Log.i(TAG, "code_:" + code);

                    if(code == null || code.isEmpty()){
                        return null;
                    }
                    // Only a response code of exactly "0" counts as a successful recognition.
                    if(!"0".equals(code)){
                        return null;
                    }
                    // 有签发机关和有效期限则视为背面
                    boolean isback = false;
                    // A front-side result has no authority or valid date. The front fields are read
                    // with getString, so a missing one throws and the catch below rejects the result.
                    String authority = jsonObject.optString("authority");
                    String validdate = jsonObject.optString("validdate");
                    // The card counts as the back side only when both authority and validdate are
                    // non-empty; optString gives empty text for a missing key, so a missing field
                    // counts as front.
                    if(authority != null && !authority.isEmpty()
							&& validdate != null && !validdate.isEmpty()
                    ){
                        isback = true;
                    }

                    // The front side must have a non-empty name, address and gender, and the
                    // gender must be exactly 男 or 女.
                    if(!isback){
                        String name = jsonObject.getString("name");
                        if(name == null || name == "" || name.length() == 0){
                            return null;
                        }
                        String address = jsonObject.getString("address");
                        if(address == null || address == "" || address.length() == 0){
                            return null;
                        }
                        String gender = jsonObject.getString("gender");

                        if(gender == null || gender == "" ||gender.length() == 0){
                            return null;
                        }

                        if(!"男".equals(gender) && !"女".equals(gender)){
                            return null;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // JSON parse errors and missing keys also end up here and count as a failed
                    // recognition.
                    return null;
                }




				Log.i(TAG, "扫描结果_:" + skanResult);
				Log.i(TAG, "clipBitmap_length:" + imageSize);
				// Only a response that passed every check is added under skanResult.
				resultMap.put("skanResult", skanResult);
			}

			resultMap.put("idCardBase64Path",
					IdentityValidatorAndroidPluginHelper.getImgeFilePath());
			// The Base64 text is written to the helper's image path whenever the task reaches this
			// point, whether or not recognition ran.
			IdentityValidatorAndroidPluginHelper.saveImageFileByBase64(idBase64, IdentityValidatorAndroidPluginHelper.getImgeFilePath());
			return resultMap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "==onProgressUpdate==");
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Map<String, Object> resultMap) {
			// Runs on the main thread after doInBackground: it closes the spinner, then either
			// finishes with the result map or shows the retry dialog. Retry only dismisses the
			// dialog; the user taps scan again to capture a new frame.
			System.out.println("分辨率_ : " + clipBitmap.getWidth() + "  height_ : " + clipBitmap.getHeight()
									   + "   fileSize_ :  " + String.valueOf(imageSize)
									   + "  =============mSkanResult_:" + mSkanResult);
			Log.d(TAG, "==onPostExecute==");
			hideProgress();
			// Nothing more is shown or sent once the user has left the screen.
			if (!isCancelled() && !isFinishing()) {
				if (resultMap != null) {
					// finishSelf reads finalResultMap, so the map is stored first; this is the
					// only path that reports success true.
					finalResultMap = resultMap;
					finishSelf();
				} else {
					showDialog("提示", "识别失败！",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null) {
										dialog.dismiss();
									}

								}
							});
				}
			}
		}
	}

	/**
	 * Shared camera helper, set in onCreate and nulled in finishSelf; several methods check it for
	 * null to skip camera work after closing.
	 */
	private CameraInterface mCameraInterface;
	/**
	 * Map from the last successful task; when it is null, finishSelf reports success false.
	 */
	private Map<String, Object> finalResultMap = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Single exit for the back key, the back button and a successful scan. It broadcasts success
	 * plus the result map if there is one, stops the camera and finishes. The Serializable cast
	 * works because the map is a HashMap.
	 */
	private void finishSelf() {
		if (mCameraInterface == null) {
			return; // already finished, e.g. by a repeated back key
		}
		Intent intent = new Intent();
		intent.setAction(this.IDCardResultRecieverAction);
		if (finalResultMap != null) {
			intent.putExtra("resultMap", (Serializable) finalResultMap);
			intent.putExtra("success", true);
		} else {
			intent.putExtra("success", false);
		}
		mCameraInterface.doStopCamera();
		// After this, the null checks in onPause and at the start of finishSelf skip the camera.
		mCameraInterface = null;
		// setPackage limits the broadcast to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		Log.d(TAG, "==finishSelf==");
		this.finish();
	}

	/** 按下后退键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back runs finishSelf, and the key still goes on to super.onKeyDown for its
				// default handling; finishSelf's null check stops a second broadcast.
				finishSelf();
			}

			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
