/*
 * Runs a camera liveness check: shows a full-screen preview, feeds its frames to a face-production
 * engine, shows a hint for each action the engine publishes, and returns the verdict to the
 * caller. onCreate reads the action orders, thresholds, camera type and hint drawable from the
 * Intent. onStart creates the engine and registers this activity as its listener. onResume opens
 * the camera. onPreviewFrame initialises the engine on the tenth frame and hands frames over from
 * the twenty-first. isFakeBody maps the final code to a result string, attaches encrypted photos
 * and finishes.
 */
package com.brarario.huiyuelivejar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cbsr.antifake.FaceEngineIntiParams_;
import com.cbsr.antifake.FaceProductionIndustory_;
import com.cbsr.antifake.FaceProduction_;
import com.cbsr.antifake.FaceResult_;
import com.cbsr.antifake.OnFaceEngineListener_;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One object is the camera frame callback, the TextureView surface listener and the engine
 * listener, so all three kinds of callback land on this activity and share its fields.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements PreviewCallback,
		SurfaceTextureListener, OnFaceEngineListener_ {

	private RelativeLayout rootLayout;// 大布局 全屏显示
	private TextureView previewView;// 展示预览界面
	private View maskView;
	private View overlayView;
	/**
	 * Shared by onStart, onStop and isFakeBody: onStart sets brightness to 1.0f (maximum), and the
	 * other two set -1.0f, which hands brightness back to the system setting.
	 */
	private WindowManager.LayoutParams windowParams;
	private TextView hintView;// 提示动作或者设置环境信息
	private ImageView hintImage;// 提示动作
	/** 照相机对象 */
	@SuppressWarnings("deprecation")
	private Camera camera;
	/**
	 * Drawable resource id from the headHintRes extra, default 0; onCreate passes it straight to
	 * getDrawable, so the caller must supply a valid id.
	 */
	private int headHintRes;
	/** 采集到的照片张数，用于控制引擎初始化和数据处理的时机 */
	private int previewFrameCount = 0;
	/**
	 * 当前相机类型，主要有两种，cameraType = 0 后置 cameraType = 1 前置（一般用于人脸识别）
	 */
	private int cameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private FaceProduction_ faceProduction;
	/**
	 * Set true by onOrderPublish, reset in onStop, and passed with every frame to handle().
	 */
	private boolean orderActive = false;// 是否已发布检测动作
	/**
	 * Keeps the most recent frame handed to the engine; only onPreviewFrame writes it.
	 */
	byte[] lastFrame = null;

	private int[] orderArray;// 活体检测动作数组，调用接口赋值
	/**
	 * Boxed copy of orderArray built in onCreate; this raw List, not the array, is what the engine
	 * receives through setOrderList.
	 */
	private List orderList;
	private float[] thresholds;// 活体检测动作阈值数组，调用接口赋值。
	private ResourceUtils resourceConfig;// 用于获取资源的类
	/**
	 * Set by onPause and onStop and cleared by startPreview, so onResume restarts the preview only
	 * after the camera has been released.
	 */
	private boolean needsRestartPreview = false;
	/**
	 * Obtained and initialised in onCreate, then released and set to null in isFakeBody.
	 */
	FaceEngineManager faceEngine;
	private Handler handler;
	/**
	 * Singleton that collects the result code and up to three photos, which isFakeBody reads back
	 * into the result Intent.
	 */
	ResultReporter resultReporter;

	private void initLayout() {

		rootLayout = new RelativeLayout(this);
		previewView = new TextureView(this);
		hintView = new TextView(this);
		hintImage = new ImageView(this);

		// 添加底层预览界面
		rootLayout.addView(previewView);
		// 为预览界面添加监听，预览界面初始化完成后才能启动摄像头
		previewView.setSurfaceTextureListener(this);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(previewLayoutParams);

		if (resourceConfig.getBgColor() != 0) {
			rootLayout.setBackgroundColor(resourceConfig.getBgColor());
		} else {
			rootLayout.setBackgroundColor(Color.WHITE);
		}

		rootLayout.addView(hintView);
		int height = getWindowManager().getDefaultDisplay().getHeight();
		RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.08));
		hintView.setGravity(Gravity.CENTER);
		hintView.setLayoutParams(hintLayoutParams);
		hintView.setText("请面对镜头");
		hintView.setTextSize(30);
		if (resourceConfig.getTextColor() != 0) {
			hintView.setTextColor(resourceConfig.getTextColor());
		} else {
			hintView.setTextColor(Color.WHITE);
		}
		if (resourceConfig.getHintbgColor() != 0) {
			hintView.setBackgroundColor(resourceConfig.getHintbgColor());
		} else {
			hintView.setBackgroundColor(Color.RED);
		}

		rootLayout.addView(hintImage);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		hintImage.setLayoutParams(imageLayoutParams);
		hintImage.setBackground(getResources().getDrawable(headHintRes));
	}

	private void adjustPreviewSize() {
		Parameters cameraParameters = camera.getParameters();
		Size previewSize = cameraParameters.getPreviewSize();

		// 根据屏幕大小来确定原始照片按比例拉伸的数值
		float scaleX = (float) getWindowManager().getDefaultDisplay().getWidth()
				/ previewSize.height;
		float scaleY = (float) getWindowManager().getDefaultDisplay().getHeight()
				/ previewSize.width;
		float finalScale = Math.min(scaleX, scaleY);// 按照屏幕中较小的进行放大
		int previewHeight = (int) (previewSize.height * finalScale);
		int previewWidth = (int) (previewSize.width * finalScale);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				previewHeight, previewWidth);
		previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewView.setLayoutParams(previewLayoutParams);
	}

	private void openCamera() {
		camera = Camera.open(cameraType);
		camera.setPreviewCallback(this);
		camera.getParameters().setFocusMode("continuous-video");
		Parameters setting = camera.getParameters();
		setting.setPreviewSize(640, 480);
		// 设置所有手机都是旋转90度（相机竖屏）
		camera.setDisplayOrientation(90);
		camera.setParameters(setting);

		// 根据采集数据大小调整预览layout的位置
		Size previewSize = camera.getParameters().getPreviewSize();
		float finalScale = Math.min(
				(float) getWindowManager().getDefaultDisplay().getWidth()
						/ previewSize.height,
				(float) getWindowManager().getDefaultDisplay().getHeight()
						/ previewSize.width);
		int previewHeight = (int) (previewSize.height * finalScale);
		int previewWidth = (int) (previewSize.width * finalScale);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				previewHeight, previewWidth);
		previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewView.setLayoutParams(previewLayoutParams);
	}

	/**
	 * Engine callback with the final verdict: restores brightness, stops the preview, stores a
	 * result code, releases the engine and returns everything to the caller.
	 */
	@Override
	public void isFakeBody(int code) {

		System.out.println("恢复屏幕亮度。。。。。。");
		windowParams.screenBrightness = -1.0f;
		getWindow().setAttributes(windowParams);
		camera.stopPreview();

		System.out.println("最终结果：" + code);
		// 将最终检测结果放入intent中
		Intent intent = new Intent();
		// Mapping: 36 gives 1009; 32, 33, 34, 35 and 37 give 1008; 0 gives 1000; any other code
		// gives 1003. For example, code 35 yields 1008 and code 40 yields 1003.
		if (code == 36) {
			resultReporter.setResultCode("1009");
		} else if (code == 34
				|| code == 37
				|| code == 35
				|| code == 32
				|| code == 33) {

			resultReporter.setResultCode("1008");
		} else if (code == 0) {
			resultReporter.setResultCode("1000");
		} else {

			resultReporter.setResultCode("1003");
		}

		// 释放所有资源
		faceEngine.release();
		faceEngine = null;
		System.out.println("检测流程结束。。。。。。");

		intent.putExtra("result", resultReporter.getResult());

		// Each photo is added only when present, under keys p1 to p3 and after
		// RequestEncryptor.encrypt, so the caller may receive none, some or all three keys.
		if (resultReporter.getFirstPhoto() != null) {
			intent.putExtra("p1",
					RequestEncryptor.encrypt(resultReporter.getFirstPhoto()));
		}
		if (resultReporter.getSecondPhoto() != null) {
			intent.putExtra("p2",
					RequestEncryptor.encrypt(resultReporter.getSecondPhoto()));
		}
		if (resultReporter.getThirdPhoto() != null) {
			intent.putExtra("p3",
					RequestEncryptor.encrypt(resultReporter.getThirdPhoto()));
		}

		// The result string goes under the key result, and 200 is the code the launching activity
		// sees in onActivityResult.
		setResult(200, intent);
		finish();

	}

	@Override
	public void onAntiFaking(int code) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉系统的标题栏，自己添加
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Colours set on ResourceUtils are optional: 0 means unset, and the code below then falls
		// back to white or red.
		resourceConfig = ResourceUtils.get();
		faceEngine = FaceEngineManager.getInstance(this);
		faceEngine.init();
		// Both extras are required: orderArray is iterated immediately, so a missing order extra
		// throws NullPointerException here.
		thresholds = getIntent().getFloatArrayExtra("threshold");
		orderArray = getIntent().getIntArrayExtra("order");
		orderList = new ArrayList();
		for (int i = 0; i < orderArray.length; i++) {
			orderList.add(orderArray[i]);
		}
		// Without the cameraType extra the front camera is used.
		cameraType = getIntent().getIntExtra("cameraType", Camera.CameraInfo.CAMERA_FACING_FRONT);
		resultReporter = ResultReporter.getInstance();
		headHintRes = getIntent().getIntExtra("headHintRes", 0);

		// The layout is built in code: preview first, then the hint bar, then the centred hint
		// image, so later views draw over the preview.
		rootLayout = new RelativeLayout(this);
		previewView = new TextureView(this);
		hintView = new TextView(this);
		hintImage = new ImageView(this);

		// 添加底层预览界面
		rootLayout.addView(previewView);
		// 为预览界面添加监听，预览界面初始化完成后才能启动摄像头
		previewView.setSurfaceTextureListener(this);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(previewLayoutParams);

		if (resourceConfig.getBgColor() != 0) {
			rootLayout.setBackgroundColor(resourceConfig.getBgColor());
		} else {
			rootLayout.setBackgroundColor(Color.WHITE);
		}

		rootLayout.addView(hintView);
		// The hint bar is 8% of the display height; a 1920 px display gives (int) 153.6 = 153 px.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.08));
		hintView.setGravity(Gravity.CENTER);
		hintView.setLayoutParams(hintLayoutParams);
		hintView.setText("请面对镜头");
		hintView.setTextSize(30);
		if (resourceConfig.getTextColor() != 0) {
			hintView.setTextColor(resourceConfig.getTextColor());
		} else {
			hintView.setTextColor(Color.WHITE);
		}
		if (resourceConfig.getHintbgColor() != 0) {
			hintView.setBackgroundColor(resourceConfig.getHintbgColor());
		} else {
			hintView.setBackgroundColor(Color.RED);
		}

		rootLayout.addView(hintImage);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		hintImage.setLayoutParams(imageLayoutParams);
		hintImage.setBackground(getResources().getDrawable(headHintRes));

		setContentView(rootLayout);
		// The handler is bound to the main looper, so its delayed messages can safely change
		// hintView.
		handler = new HintHandler(MainActivity.this);

	}

	@Override
	public void onDoingAction(FaceResult_ result) {

	}

	@Override
	public void onErrorImage(Bitmap image, int code) {

	}

	@Override
	public void onFaceVerify(Bitmap face) {

		new FaceVerifyTask(MainActivity.this, face).start();

	}

	@Override
	public void onNoOrderPublished(int code) {

	}

	/**
	 * Shows the hint text for the published action and, for most actions, starts a matching task
	 * thread. First-time actions also schedule message 0, which hides the hint after 1300 ms.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onOrderPublish(final int order) {
		orderActive = true;
		hintView.setVisibility(View.VISIBLE);

		// The checks are separate ifs, not else-ifs, but all the compared values differ, so at
		// most one branch runs for any order.
		if (FaceEngineConstants.ORDER_OPEN_MOUTH == order) {
			new Thread(new OpenMouthTask(MainActivity.this)).start();
			hintView.setText("请张闭嘴");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_BLINK == order) {
			new Thread(new BlinkTask(MainActivity.this)).start();
			hintView.setText("请眨眼");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_HEAD_SHAKE == order) {
			new Thread(new ShakeTask(MainActivity.this)).start();
			hintView.setText("请左右摇头");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_HEAD_LEFTSHAKE == order) {
			new Thread(new LeftShakeTask(MainActivity.this)).start();
			hintView.setText("请左摇头");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_HEAD_RIGHTSHAKE == order) {
			new Thread(new RightShakeTask(MainActivity.this)).start();
			hintView.setText("请右摇头");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_HEAD_FRONTSHAKE == order) {
			new Thread(new HeadUpTask(MainActivity.this)).start();
			hintView.setText("请仰头");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_HEAD_NODSHAKE == order) {
			new Thread(new NodTask(MainActivity.this)).start();
			hintView.setText("请点头");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_HEAD_YAW == order) {

			hintView.setText("请左右歪头");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		if (FaceEngineConstants.ORDER_HEAD_UPDOWNNOD == order) {
			new Thread(new UpDownNodTask(MainActivity.this)).start();
			hintView.setText("请上下点头");
			handler.sendEmptyMessageDelayed(0, 1300);
		}
		// Order 100 asks the user to wait and hides the hint after 1700 ms instead of 1300.
		if (100 == order) {
			hintView.setText("请等待");

			handler.sendEmptyMessageDelayed(0, 1700);
		}
		// The repeat prompts from here on (21 to 28 and 49) schedule no hide message, so their
		// text stays until another hint or hide replaces it.
		if (21 == order) {
			new Thread(new OpenMouthAgainTask(MainActivity.this)).start();
			hintView.setText("请再次张嘴");
		}
		if (22 == order) {
			new Thread(new ShakeAgainTask(MainActivity.this)).start();
			hintView.setText("请再次左右摇头");
		}
		if (25 == order) {
			new Thread(new LeftShakeAgainTask(MainActivity.this)).start();
			hintView.setText("请再次左摇头");
		}
		if (24 == order) {
			new Thread(new RightShakeAgainTask(MainActivity.this)).start();
			hintView.setText("请再次右摇头");
		}
		if (27 == order) {

			hintView.setText("请再次偏头");
		}
		// Orders 26 and 28 share the same repeat-nod task and text.
		if (28 == order
				|| 26 == order) {
			new Thread(new NodAgainTask(MainActivity.this)).start();
			hintView.setText("请再次点头");
		}
		if (23 == order) {
			new Thread(new HeadUpAgainTask(MainActivity.this)).start();
			hintView.setText("请再次仰头");
		}
		if (49 == order) {
			new Thread(new BlinkAgainTask(MainActivity.this)).start();
			hintView.setText("请再次眨眼");
		}

	}

	/**
	 * 相机预览界面销毁或者程序切到后台时，应该暂停摄像头数据采集，释放相机资源
	 * 
	 */
	@Override
	protected void onPause() {
		// Stopping the preview and clearing the callback before release stops onPreviewFrame from
		// being delivered for a released camera.
		super.onPause();
		// 相机和预览在onPause中释放
		System.out.println("释放摄像头");
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		// The released camera's preview is restarted by the next onResume.
		needsRestartPreview = true;
	}

	/**
	 * Shows a positioning hint for preparation codes 34, 33 and 32; any other code still makes the
	 * bar visible but keeps the previous text.
	 */
	@Override
	public void onPrepare(int code) {
		hintView.setVisibility(View.VISIBLE);
		if (code == 34) {

			hintView.setText("请将人脸置于框内");

		}
		if (code == 33) {
			hintView.setText("请调整角度光线，稳定镜头");
		}
		if (code == 32) {
			hintView.setText("请调整头部位置");
		}
	}

	/**
	 * 相机预览界面获取每帧采集到的照片
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// Read from the camera on every frame; after onResume sets 640x480, this gives width 640
		// and height 480.
		Size previewSize = camera.getParameters().getPreviewSize();// 获得采集的每帧数据的大小，和预览界面一致

		int imageWidth = previewSize.width;
		int imageHeight = previewSize.height;

		// Frames 1 to 9 are only counted, frame 10 builds and starts the engine, frames 11 to 20
		// are skipped, and every frame from 21 on goes to the engine. onStop resets the count, so
		// this sequence repeats after a restart.
		previewFrameCount++;
		if (previewFrameCount == 10) {

			FaceEngineIntiParams_ initParams = new FaceEngineIntiParams_();
			initParams.setKey("authen");
			initParams.setDifficultyDegree(6);

			initParams.setOrderList(orderList);
			// 正常状态摄像头采集照片是旋转90度的，所以需要传递给引擎的prevBgrData宽和高需要对调
			initParams.setHeight(imageWidth);
			initParams.setWidth(imageHeight);
			initParams.setThreshold(thresholds);
			initParams.setSensitivity(new float[] { 0.150f, 0.05f, 0.05f, 0.05f });

			// The face rectangle covers the whole rotated frame; with 640x480 frames it is {0, 0,
			// 480, 640}.
			initParams.setFaceRect(new float[] {

			0, 0, imageHeight, imageWidth });
			initParams.setTimeController(new int[] { 10, 6 });
			// The face map must hold raw resource ids under these three keys; a missing key gives
			// null, and unboxing it throws before the engine is built.
			Map map = resourceConfig.getFaceMap();
			initParams.setModelInput(new InputStream[] {
					getResources()
							.openRawResource(
									(Integer) (map.get("faceaam"))),
					getResources()
							.openRawResource(
									(Integer) (map
											.get("authen_detect100"))),
					getResources()
							.openRawResource(
									(Integer) (map
											.get("authen_blink100"))) });

			// 根据摄像头类型设置引擎的摄像头类型
			if (cameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
				initParams.setCameraType(1);
			} else {
				initParams.setCameraType(0);
			}

			initParams.setChance(2);

			// initFaceEngine must come before start(); both act on the faceProduction that onStart
			// creates, so frames can only be handled after onStart.
			faceProduction.initFaceEngine(this, initParams);

			faceProduction.start();

		}
		if (previewFrameCount > 20) {
			// 将图像数据交给faceProduction处理，同时传入orderActive标识
			lastFrame = data;
			// Height is passed before width, matching the swapped size given to the engine at
			// init, because frames arrive rotated by 90 degrees.
			faceProduction.handle(data, imageHeight, imageWidth, orderActive);
		}

	}

	/**
	 * 程序从被其他Activity遮挡状态切换回全屏时，重新打开摄像头。
	 */
	@Override
	protected void onResume() {
		// Opened on every resume to match the release in onPause. On first launch the preview
		// starts from onSurfaceTextureAvailable; after onPause the texture already exists, so
		// needsRestartPreview makes this method start it.
		super.onResume();
		ActivityTracker.getInstance().addActivity(this);
		System.out.println("进入onResume");
		camera = Camera.open(cameraType);
		camera.setPreviewCallback(this);
		Parameters cameraParameters = camera.getParameters();

		cameraParameters.setFocusMode("continuous-video");
		Parameters setting = camera.getParameters();
		setting.setPreviewSize(640, 480);
		// 设置所有手机都是旋转90度（相机竖屏）
		camera.setDisplayOrientation(90);

		camera.setParameters(setting);

		// 根据采集数据大小调整预览layout的位置
		Parameters newParams = camera.getParameters();
		Size previewSize = newParams.getPreviewSize();// 获得采集的每帧数据的大小，和预览界面一致
		// The preview is rotated 90 degrees, so screen width is divided by frame height and screen
		// height by frame width, and the smaller ratio keeps the whole frame on screen. A
		// 1080x1920 screen with 640x480 frames gives 2.25 and 3.0, so the scale is 2.25 and the
		// view is 1080 wide by 1440 high.
		float scaleX = (float) getWindowManager().getDefaultDisplay().getWidth()
				/ previewSize.height;
		float scaleY = (float) getWindowManager().getDefaultDisplay().getHeight()
				/ previewSize.width;

		float finalScale = Math.min(scaleX, scaleY);

		int previewHeight = (int) (previewSize.height * finalScale);
		int previewWidth = (int) (previewSize.width * finalScale);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				previewHeight, previewWidth);
		previewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewView.setLayoutParams(previewLayoutParams);

		if (needsRestartPreview) {

			startPreview();
		}

	}

	/**
	 * Brightness is forced to maximum for the whole visible period; onStop and isFakeBody undo it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		windowParams = getWindow().getAttributes();
		windowParams.screenBrightness = 1.0f;
		getWindow().setAttributes(windowParams);
		System.out.println("初始化引擎");
		// A new engine is created on every start and destroyed in onStop, so each visible period
		// goes through the ten-frame initialisation again.
		faceProduction = FaceProductionIndustory_.createFaceProduction(2);
		faceProduction.registListener(this);

		if (camera != null) {
			camera.startPreview();
		}

	}

	/**
	 * Resets the frame count and orderActive, marks the preview for restart, and tears the engine
	 * down in order: stop, destroy, then unregister this listener.
	 */
	@Override
	protected void onStop() {
		// 修改屏幕亮度
		windowParams.screenBrightness = -1.0f;
		getWindow().setAttributes(windowParams);
		orderActive = false;
		// 表明当前摄像头被程序拉起过。
		needsRestartPreview = true;
		previewFrameCount = 0;
		System.out.println("释放引擎");
		if (faceProduction != null) {
			faceProduction.stop();
			faceProduction.destroy();
			faceProduction.unRegistListener(this);
		}
		super.onStop();
	}

	/**
	 * 预览界面可用时调用，将相机预览显示到该界面上。
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		System.out.println("进入onSurfaceTextureAvailable");
		startPreview();
	}

	/**
	 * Attaches the camera to the TextureView's surface and starts it, and does nothing while the
	 * camera is null. An IOException from setPreviewTexture is only printed, so the preview stays
	 * off.
	 */
	private void startPreview() {
		needsRestartPreview = false;// 可以保证不重复启动摄像头

		if (camera != null) {

			try {

				camera.setPreviewTexture(previewView.getSurfaceTexture());
				camera.startPreview();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returning true lets the TextureView release its SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onTerminate(int code) {

	}

	/** Message 0 hides the hint text that onOrderPublish or onPrepare made visible. */
	private static class HintHandler extends Handler {
		private final MainActivity activity;

		HintHandler(MainActivity activity) {
			// The main looper makes setVisibility run on the UI thread, whichever thread sends the
			// message.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				activity.hintView.setVisibility(View.INVISIBLE);
			}
		}
	}

}
