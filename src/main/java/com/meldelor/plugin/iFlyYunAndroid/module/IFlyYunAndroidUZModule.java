/*
 * Bridges a hybrid web page to cloud speech dictation and records each session as an mp3 file.
 * iFlyInit empties a temp folder on external storage, stores the app id and builds one shared
 * SpeechRecognizer. startListening checks the network, the init state and the target path, points
 * the recognizer's raw audio at a temp pcm file and starts recognition. stopListening stops the
 * recognizer and can set the stop flag. When the stop flag is set and the last result arrives, or
 * an error occurs, the listener posts to mHandler; that hands the pcm to a one-thread pool, which
 * adds a WAV header, converts to mp3 and posts success or failure back to the stop caller's JS
 * callback. Most state is static and shared across module instances, and iFlyInit must run before
 * startListening, which must run before stopListening.
 */
package com.meldelor.plugin.iFlyYunAndroid.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.quaretor.convert.LameConvertHelper;
import com.meldelor.plugin.iFlyYunAndroid.helper.IFlyYunAndroidPluginHelper;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IFlyYunAndroidUZModule extends UZModule {

	private static final String resultEventName = "onIFlyRecognizeResultEvent";
	/**
	 * Context of the last successful iFlyInit; init() takes its Android Context from here, so it
	 * must be set before init() runs.
	 */
	private static UZModuleContext moduleContext;
	/**
	 * Context that receives every asynchronous result; each startListening or stopListening call
	 * replaces it, so the latest caller gets the final callback.
	 */
	private static UZModuleContext iFlyModuleContext;
	private static final String TAG = IFlyYunAndroidUZModule.class
			.getSimpleName();

	/**
	 * Null means the module is not initialised, and startListening refuses to run in that state.
	 */
	private static String APPID = null;
	/**
	 * Created once and shared by all module instances; a later iFlyInit with a different appid
	 * updates APPID but keeps this recognizer.
	 */
	private static SpeechRecognizer mIat = null;
	/**
	 * Milliseconds at the last startListening; handler message 1 subtracts it to report the
	 * duration.
	 */
	private static Long start = 0L;
	private static Long duration = 0L;
	/**
	 * Built once from the first start time and then reused; each later start only deletes the old
	 * pcm under the same name.
	 */
	private static String tempFilePath;
	private static String tempWavFilePath;
	/**
	 * Set by iFlyInit; temp names built before it is set would begin with "null".
	 */
	private static String tempFileFoldPath = null;

	private static boolean isSuccessStart = false;

	private final String tempFileFoldName = "iFly";
	/**
	 * 音频转换线程池
	 */
	private static ExecutorService conpressAudioPools = null;

	/**
	 * 默认录音采样率 16000
	 */
	private final long mDefaultRateInHz = 16000;

	/**
	 * 指定录音结果集合
	 */
	private List<String> recordResults;

	/**
	 * 是否由调用方停止识别
	 */
	private Boolean isMyStopListening = false;

	/**
	 * 开始语音输入回调标识(默认为失败)
	 */
	private Boolean isMyStartListening = false;
	/**
	 * mp3录音全路径
	 */
	private String recordPath = null;

	public void setMyOnStopListeningResultEvent(
			IOnStopListeningResultEvent myOnStopListeningResultEvent) {
		this.myOnStopListeningResultEvent = myOnStopListeningResultEvent;
	}

	private IOnStopListeningResultEvent myOnStopListeningResultEvent = null;

	public interface IOnStopListeningResultEvent {
		void OnStopListeningResultEvent(final UZModuleContext moduleContext,
				int code, String errJson, boolean isSuccess,
				Map<String, Object> parm);
	}

	/**
	 * Both maps are reused and cleared rather than replaced; errorMap stays null until the first
	 * onError, so failure callbacks before any error carry null.
	 */
	private static Map<String, Object> resultMap = null;
	private static Map<String, Object> errorMap = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Message codes: 0 means the caller stopped and recognition ended, 1 means conversion
		// succeeded, 2 means conversion failed or an error came without a caller stop. The
		// no-argument Handler binds to the thread that constructed the module, so callbacks run
		// there.
		public void handleMessage(Message msg) {
			isSuccessStart = false;
			switch (msg.what) {
			case 1:
				if (recordResults != null && recordResults.size() > 0) {

					if (resultMap == null) {
						resultMap = new HashMap<String, Object>();
					} else {
						resultMap.clear();
					}
					resultMap.put("recordResults", recordResults);
					resultMap.put("path", recordPath);

					// Measured when conversion finishes, so it includes conversion time; for
					// example, 4500 ms after the start gives a duration of 4.5.
					duration = System.currentTimeMillis() - start;
					Log.d(TAG, "result___time___" + String.valueOf(duration));
					Float durationFloat = (float) duration / 1000;
					resultMap.put("duration", durationFloat);
					if (myOnStopListeningResultEvent != null) {
						myOnStopListeningResultEvent.OnStopListeningResultEvent(
								iFlyModuleContext, 0, "识别成功", true, resultMap);

					}
				} else {
					if (myOnStopListeningResultEvent != null) {
						myOnStopListeningResultEvent.OnStopListeningResultEvent(
								iFlyModuleContext, 0, "失败", false, errorMap);
					}
				}
				break;
			case 0:
				// With results collected, the conversion job is queued, and only when a stop
				// listener is set; with no results it reports failure at once.
				if (recordResults != null && recordResults.size() > 0) {
					Log.d(TAG, "recordResults_返回前台__");
					if (myOnStopListeningResultEvent != null) {
						System.out.println("LameConvertHelper.getLameVersion()_:"
								+ LameConvertHelper.getLameVersion());
						// The pool has one thread, so back-to-back sessions are converted in order
						// and don't share the temp files at the same time.
						conpressAudioPools.execute(new LameConvertThread());

					}
				} else {
					if (myOnStopListeningResultEvent != null) {
						myOnStopListeningResultEvent.OnStopListeningResultEvent(
								iFlyModuleContext, 0, "失败", false, errorMap);
					}
				}
				break;
			case 2:
				if (myOnStopListeningResultEvent != null) {
					myOnStopListeningResultEvent.OnStopListeningResultEvent(
							iFlyModuleContext, 0, "识别失败", false, errorMap);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	private RecognizerListener mRecoListener;

	/**
	 * Runs on the pool thread and reports through mHandler, so the JS callback fires on the
	 * handler's thread and not on the pool thread.
	 */
	private class LameConvertThread implements Runnable {

		@Override
		public void run() {
			boolean converted = copyWaveFile(tempFilePath, tempWavFilePath);
			Message msg = new Message();
			msg.what = converted ? 1 : 2;
			mHandler.sendMessage(msg);

		}

	}

	static {
		// Runs once per class load, so every module instance shares the same conversion thread.
		Log.d(TAG, "__IFlyUZModule__初始化线程池__");
		if (null == conpressAudioPools) {
			conpressAudioPools = Executors.newFixedThreadPool(1);
		}

	}

	public IFlyYunAndroidUZModule(UZWebView webView) {
		super(webView);
		Log.d(TAG, "__IFlyUZModule__require__");
		// Built for each instance and captures that instance's handler, flags and result list.
		mRecoListener = new RecognizerListener() {

			@Override
			public void onVolumeChanged(int volume, byte[] data) {
			}

			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				// recordResults must already exist, created by iFlyInit or startListening; each
				// partial result string is appended and kept across automatic restarts.
				recordResults.add(results.getResultString());

				// Only the last result after a caller stop ends the session; earlier results just
				// accumulate.
				if (isLast && isMyStopListening) {
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);

					Log.d(TAG, "recordResults_返回前台__");

				}
			}

			@Override
			public void onError(SpeechError error) {
				System.out.println("__onError___:============================="
						+ error.getErrorCode());
				System.out.println("__onError___:============================="
						+ error.getErrorDescription());
				System.out.println("__onError___:============================="
						+ error.getErrorCode());
				System.out.println("__onError___:============================="
						+ error.getErrorDescription());
				System.out.println("__onError___:============================="
						+ error.getErrorCode());
				System.out.println("__onError___:============================="
						+ error.getErrorDescription());
				error.getPlainDescription(true);

				Log.d(TAG, "__SpeechError__");
				Log.d(TAG, "__SpeechError__Code__" + error.getErrorCode());
				Log.d(TAG, "__SpeechError__DESC__" + error.getErrorDescription());
				// Error details are kept so that message 0 or 2 can report them when no results
				// were collected.
				if (errorMap == null) {
					errorMap = new HashMap<String, Object>();
				} else {
					errorMap.clear();
				}
				errorMap.put("errorCode", error.getErrorCode());
				errorMap.put("errorDescription", error.getErrorDescription());
				// After a caller stop an error still takes the message 0 path, so results gathered
				// before the error are converted and returned.
				if (isMyStopListening) {
					Log.d(TAG, "recordResults_返回主线程！！！__");
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					Log.d(TAG, "recordResults_返回主线程！！！__");
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onEndOfSpeech() {
				Log.d(TAG, "结束录音!!!__onEndOfSpeech");

				// 调用方未停止时继续识别
				if (!isMyStopListening) {

					// Restarts with the same listener so dictation keeps going past each end point
					// that voice activity detection finds, until the caller sets the stop flag.
					mIat.startListening(mRecoListener);

				}
			}

			@Override
			public void onBeginOfSpeech() {
				Log.d(TAG, "开始录音!!!__onBeginOfSpeech");
				// The start notification goes out only if the JS call passed isMyStartListening
				// true.
				if (isMyStartListening) {
					IFlyYunAndroidPluginHelper.callback(iFlyModuleContext, 0,
							"讯飞模块初始化成功！", true, null);
				}

			}

			@Override
			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			}

		};
	}

	@UzJavascriptMethod
	public void jsmethod_testIFly(UZModuleContext moduleContext) {
	}

	/**
	 * 初始化讯飞模块
	 * @param moduleContext
	 */
	@UzJavascriptMethod
	public void jsmethod_iFlyInit(final UZModuleContext moduleContext) {

		// Temp folder is "iFly" under external storage; an existing folder has its top-level files
		// deleted so old pcm and wav files don't pile up.
		tempFileFoldPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + tempFileFoldName;
		File folder = new File(tempFileFoldPath);
		if (!folder.exists()) {
			folder.mkdirs();
		} else {
			File[] tempFiles = folder.listFiles();
			for (int i = 0; i < tempFiles.length; i++) {
				tempFiles[i].delete(); // 删除文件
			}
		}

		Log.d(TAG, "fs path!__:" + Environment.getExternalStorageDirectory().getPath()
				);

		String appid = null;
		try {
			appid = moduleContext.optString("appid", null);

			Log.d(TAG, "讯飞模块初始化 _jsmethod_iFlyInit__!__appid=:" + appid);

			// An empty or missing appid fails the init and clears APPID, so later startListening
			// calls are refused.
			if (appid == null || appid.length() == 0) {
				Log.d(TAG, "讯飞模块初始化 _jsmethod_iFlyInit__失败__iFlyModule__Failure__!");
				IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "讯飞模块初始化失败", false,
						null, true);
				APPID = null;
				return;
			}

		} catch (RuntimeException e) {
			String msg = e.toString();
			Log.e(TAG, msg);
			IFlyYunAndroidPluginHelper.callback(moduleContext, 0, msg, false, null);
			APPID = null;
			return;
		}
		// APPID and moduleContext must both be set before init(), which reads them.
		APPID = appid;
		IFlyYunAndroidUZModule.moduleContext = moduleContext;

		if (recordResults == null) {
			recordResults = new ArrayList<String>();
		} else {
			recordResults.clear();
		}

		Log.d(TAG, "SpeechUtility.getUtility().getServiceVersion()_:");

		// 初始化识别对象
		if (null == mIat) {
			// The recognizer is created only on the first successful init.
			init();
		}
		IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "讯飞模块初始化成功", true,
				null, true);

	}

	private void init() {
		// The utility has to be created with the app id before the recognizer can be built.
		SpeechUtility.createUtility(moduleContext.getContext(), "appid="
				+ APPID);
		Log.d(TAG, "SpeechUtility.getUtility().getServiceVersion()_:"
				+ SpeechUtility.getUtility().getServiceVersion());
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(moduleContext.getContext(),
				new InitListener() {

					@Override
					public void onInit(int arg0) {
					}
				});
		// 设置语音听写参数
		mIat.setParameter("domain", "iat");

		// 设置语言
		mIat.setParameter("language", "zh_cn");

		mIat.setParameter("accent", "mandarin ");
		mIat.setParameter("text_encoding", "utf-8");

		// 设置语速
		mIat.setParameter("speed", "50");
		// 设置音量
		mIat.setParameter("volume", "50");

		// 设置采样率
		mIat.setParameter("sample_rate",
				String.valueOf(mDefaultRateInHz));

		// 设置最大音频时长，单位：ms
		mIat.setParameter("speech_timeout", "60000");

		// 设置开启VAD
		mIat.setParameter("vad_enable", "true");

		// 设置语音前端点
		mIat.setParameter("vad_bos", "10000");
		// 设置语音后端点
		mIat.setParameter("vad_eos", "10000");
	
	}

	@UzJavascriptMethod
	public void jsmethod_startListening(final UZModuleContext moduleContext) {

		ConnectivityManager cm = (ConnectivityManager) moduleContext
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only checks that some active network exists, not that it is connected to anything in
		// particular.
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (null == ni) {
			IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "网络连接失败！",
					false, null, true);
		} else if (APPID == null) {
			IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "讯飞模块初始化失败",
					false, null, true);
		} else {
			String path = moduleContext.optString("path", null);
			if (null == path || path.length() < 1) {
				IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "请输入存储路径",
						false, null, true);
				return;
			}

			// Only absolute paths are accepted.
			if (!path.startsWith("/")) {
				IFlyYunAndroidPluginHelper
						.callback(moduleContext, 0, "请输入正确路径", false, null, true);
				return;
			}

			Log.d(TAG, "jsmethod_startListening!__:");

			duration = 0L;
			Log.d(TAG, "tempFilePath path!__:" + tempFilePath);
			start = System.currentTimeMillis();

			if (tempFilePath != null) {
				File file = new File(tempFilePath);
				if (file.exists()) {
					file.delete();
				}
			} else {
				// For example, start = 123 gives ".../iFly/temp123.pcm" and
				// ".../iFly/temp123.wav".
				tempFilePath = tempFileFoldPath + File.separator + "temp"
						+ start + ".pcm";
				tempWavFilePath = tempFileFoldPath + File.separator + "temp"
						+ start + ".wav";
				File file = new File(tempFilePath);
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "文件创建失败",
								false, null, true);
						return;
					}
				} else {
					file.delete();
				}

			}

			Log.d(TAG, "tempFilePath path!__:" + tempFilePath);
			Log.d(TAG, "tempFilePath path!__:" + tempWavFilePath);
			// Any old file at the target path is removed so the new mp3 doesn't mix with it.
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			if (path == null) {
				IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "请输入存储路径",
						false, null, true);
			} else {
				Log.d(TAG, "fs_path_:" + path);

				// 设置识别录音的pcm保存路径
				mIat.setParameter("asr_audio_path",
						tempFilePath);

				// Flags and results are reset for each session before recognition starts.
				recordPath = path;
				isMyStopListening = false;
				isMyStartListening = false;

				if (recordResults == null) {
					recordResults = new ArrayList<String>();
				} else {
					recordResults.clear();
				}

				// 初始化识别对象
				if (null == mIat) {
					init();
				}

				Log.d(TAG, "讯飞模块开始识别 ___startListening__!");
				mIat.startListening(mRecoListener);

				// 监听停止
				isMyStartListening = moduleContext.optBoolean(
						"isMyStartListening", false);
				iFlyModuleContext = moduleContext;

				// The forwarder ignores the context and code it receives and always answers
				// iFlyModuleContext with code 0.
				setMyOnStopListeningResultEvent(new MyOnStopListeningResultEvent() {

					@Override
					public void OnStopListeningResultEvent(
							UZModuleContext moduleContext, int code,
							String errJson, boolean isSuccess,
							Map<String, Object> parm) {

						IFlyYunAndroidPluginHelper.callback(iFlyModuleContext, 0,
								errJson, isSuccess, parm);
					}
				});

			}
		}
	}

	/**
	 * Empty base implementation; the anonymous subclasses in startListening and stopListening
	 * supply the forwarding.
	 */
	private class MyOnStopListeningResultEvent implements
			IOnStopListeningResultEvent {

		@Override
		public void OnStopListeningResultEvent(UZModuleContext moduleContext,
				int code, String errJson, boolean isSuccess,
				Map<String, Object> parm) {

		}

	}

	@UzJavascriptMethod
	public void jsmethod_stopListening(final UZModuleContext moduleContext) {

		// Set before anything else, so the final result of the session goes to this stop call's
		// callback.
		iFlyModuleContext = moduleContext;

		setMyOnStopListeningResultEvent(new MyOnStopListeningResultEvent() {

			@Override
			public void OnStopListeningResultEvent(
					UZModuleContext moduleContext, int code, String errJson,
					boolean isSuccess, Map<String, Object> parm) {

				IFlyYunAndroidPluginHelper.callback(iFlyModuleContext, 0, errJson,
						isSuccess, parm);
			}
		});

		ConnectivityManager cm = (ConnectivityManager) moduleContext
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (null == ni) {
			IFlyYunAndroidPluginHelper.callback(moduleContext, 0, "网络连接失败！",
					false, null, true);
		} else {

			// Only a recognizer that is actually listening is stopped; otherwise one of two
			// failure messages is returned, chosen by isSuccessStart, which the handler resets on
			// every message.
			if (null != mIat && mIat.isListening()) {

				mIat.stopListening();

				Log.d(TAG, "讯飞模块设置监听 ___addEventListener__!");

				// 停止
				String isMyStopListeningStr = moduleContext.optString(
						"isMyStopListening");
				
				Log.d(TAG,"停止识别___jsmethod_stopListening"+isMyStopListeningStr);
				// Only the exact string "true" sets the flag; without it the listener neither
				// finishes on the last result nor stops restarting at end of speech.
				if (null != isMyStopListeningStr
						&& isMyStopListeningStr.length() > 0
						&& "true".equals(isMyStopListeningStr)) {
					isMyStopListening = true;
				}
				Log.d(TAG, "讯飞模块停止识别 ___stopListening__!");
			} else {

				if (!isSuccessStart) {
					IFlyYunAndroidPluginHelper.callback(moduleContext, 0,
							"讯飞模块startListening失败！", false, null, true);
				} else {
					IFlyYunAndroidPluginHelper.callback(moduleContext, 0,
							"请重新初始化讯飞模块", false, null, true);
				}
			}
		}

	}

	@Override
	protected void onClean() {

	}

	/**
	 * 加入wav文件头
	 */
	private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {

		// Builds the standard 44-byte RIFF/WAVE header with multi-byte fields in little-endian
		// order. For example, totalAudioLen 32000 gives totalDataLen 32036 = 0x7D24, so bytes 4 to
		// 7 are 0x24, 0x7D, 0, 0.
		byte[] header = new byte[44];

		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff);// 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// 'fmt '块
		header[12] = 'f'; // 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';// 过渡字节
		// 数据大小
		header[16] = 16; // 4 bytes: size of 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		// 编码方式 1为PCM编码格式
		header[20] = 1; // format = 1
		header[21] = 0;
		// 通道数
		header[22] = (byte) channels;
		header[23] = 0;
		// 采样率，每个通道的播放速度
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		// 音频数据传送速率,采样率*通道数*采样深度/8
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数
		header[32] = (byte) (channels * 16 / 8);
		header[33] = 0;
		// 每个样本的数据位数
		header[34] = 16;
		header[35] = 0;
		// Data chunk
		header[36] = 'd';// data
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

		out.write(header, 0, 44);
	}

	/**
	 * 给pcm数据加上44字节的wav头得到可播放的wav文件，再转换为mp3保存到recordPath。
	 */
	private boolean copyWaveFile(String inFilename, String outFilename) {
		// These initial lengths are overwritten once the real pcm size is known.
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;
		final long sampleRateInHz = mDefaultRateInHz;
		final int channels = 1;
		// 16 bits × 16000 Hz × 1 channel / 8 = 32000 bytes per second.
		final long byteRate = 16 * sampleRateInHz * channels / 8;
		byte[] data = new byte[800];
		try {
			File file = new File(outFilename);
			if (file.exists()) {
				Log.d(TAG, "__copyWaveFile__WriteWaveFileHeader__文件__存在__");
			} else {

				Log.d(TAG, "__copyWaveFile__WriteWaveFileHeader__文件不存在__");

				String fileName = file.getName();
				// Strips the file name from the path to get its folder, which is created if
				// missing.
				String folderPath = outFilename.replace(fileName, "");
				File folder = new File(folderPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				file.createNewFile();
				if (file.exists()) {
					Log.d(TAG, "__创建路径__文件成功__");
				} else {
					Log.d(TAG, "__创建路径__文件失败__");
				}

			}

			// try-with-resources closes both streams before the conversion step reads the wav.
			try (FileInputStream in = new FileInputStream(inFilename);
					FileOutputStream out = new FileOutputStream(outFilename)) {
				// The header needs the pcm byte count, so the size is read before any data is
				// copied.
				totalAudioLen = in.getChannel().size();
				totalDataLen = totalAudioLen + 36;

				writeWaveFileHeader(out, totalAudioLen, totalDataLen,
						sampleRateInHz, channels, byteRate);
				int size;
				while ((size = in.read(data)) != -1) {
					out.write(data, 0, size);
				}
			}
			Log.d(TAG, "__copyWaveFile__文件大小为___:" + file.length());
			Log.d(TAG, "__copyWaveFile__WriteWaveFileHeader__" + outFilename);

			// The mp3 is written to the caller's path; missing parent folders are created first.
			File mp3file = new File(recordPath);
			if (!mp3file.exists()) {
				createPathWithFile(recordPath);
			}
			// 将wav文件改为mp3文件
			LameConvertHelper.convertmp3(tempWavFilePath, recordPath);
			
			// The wav is deleted after conversion, and the pcm is left for the next startListening
			// to delete.
			File wavfile = new File(tempWavFilePath);
			if(wavfile.exists()){
				Log.d(TAG, "wav_file_length__文件还存在");
				wavfile.delete();
			}
			
			System.out.println("_mp3file_:" + mp3file.length());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IO failure returns false, which LameConvertThread reports as message 2.
		return false;
	}

	/**
	 * Creates the file only when its parent folder was missing and mkdirs succeeded; when the
	 * parent already exists, nothing is created here.
	 */
	public static void createPathWithFile(String path)
	{
		File file = new File(path);
		File parentFile = file.getParentFile();
		if (!parentFile.exists())
		{
			// 如果父目录不存在，创建父目录
			if (parentFile.mkdirs())
			{
				// 父目录创建完成后，再创建文件。
				try
				{
					file.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Swaps the last extension for ".mp3", so "a.b.wav" becomes "a.b.mp3"; a name with no dot
	 * comes back unchanged.
	 */
	private String getMp3FileName(String fileName) {
		int index = fileName.lastIndexOf(".");
		if (index != -1) {
			return fileName.substring(0, index).concat(".mp3");
		}
		return fileName;

	}

}
