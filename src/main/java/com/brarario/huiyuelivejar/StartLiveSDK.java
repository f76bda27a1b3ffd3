/*
 * Validates the caller's liveness-detection settings, keeps them in static fields, and, once a
 * network account check passes, launches MainActivity with those settings as intent extras. get()
 * must run first: it fills every static field and creates the shared HttpPost, and startSDK() and
 * checkAccount read that static state. checkAccount encrypts a parameter map through
 * RequestEncryptor and posts it as one form field. The account counts as valid only when a 200
 * response's JSON has "valid" equal to "1". Because the state is static, a later get() replaces
 * the settings for every instance.
 */
package com.brarario.huiyuelivejar;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class StartLiveSDK {

	private  static int cameraType=1;//打开摄像头的位置，0后置，1前置，默认前置
	private  static  int[] order;//用户命令
	private  static float[] threshold;//检测相似度的阈值
	private  static  int  headHintRes;//评分不够时提示用户正确对准的背景drawable资源
	private  static  String cpId;//合作商
	private  static  String md5Num;
	private static Activity activity;
	private static HttpPost httpPost;
	
	private StartLiveSDK() {
		
	}

	/**
	 * 获取入口Activity
	 * @param activity 中间页activity
	 * @param cpId 合作商id
	 * @param md5Num 合作商id的md5
	 * @param cameraType 打开前置或者后置摄像头
	 * @param order 用户命令
	 * @param threshold 检测相似度
	 * @param headHintRes 评分不够提醒用户正确对准的背景资源
	 */
	public static StartLiveSDK get(Activity activity, String cpId, String md5Num, int cameraType,
								   int[] order, float[] threshold, int headHintRes) {
		
		// get returns null and leaves earlier static settings untouched when any required argument
		// fails: a blank cpId or md5Num, a null or empty order, fewer than five threshold entries,
		// or a headHintRes of 0. For example, a threshold array of length 4 yields null.
		if(activity == null || StringUtils.isBlank(cpId) || StringUtils.isBlank(md5Num)
				|| order == null || order.length <= 0 || threshold == null 
				|| threshold.length < 5 || headHintRes == 0) {
			return null;
		} else {
			StartLiveSDK.activity = activity;
			StartLiveSDK.cpId = cpId;
			StartLiveSDK.md5Num = md5Num;
			StartLiveSDK.cameraType =cameraType;
			StartLiveSDK.order = order;
			StartLiveSDK.threshold = threshold;
			StartLiveSDK.headHintRes = headHintRes;

			// One POST object is made per get() and reused by each checkAccount call, which
			// replaces its entity every time.
			httpPost = new HttpPost("http://verifyapi.example/verify/verifyApi.do");
			return new StartLiveSDK();
		}
	}
	
	/**启动SDK,返回是否启动成功*/
	public int startSDK() {

		// This blocks the calling thread until the request finishes or times out. Network and
		// parse failures escape as exceptions rather than producing a return of 0.
		boolean flag=checkAccount(cpId,md5Num);
		if(flag){
			Intent intent = new Intent(activity, MainActivity.class);  //打开的Activity类是自定义的
			intent.putExtra("order", order);//传入用户命令参数
			intent.putExtra("cameraType",cameraType);//打开摄像头的位置，0后置，1前置，默认前置
			intent.putExtra("threshold", threshold);//检测阈值
			intent.putExtra("headHintRes", headHintRes);//提示用户正确对准人脸背景
			// The caller's onActivityResult must match request code 3000 to receive what
			// MainActivity returns.
			activity.startActivityForResult(intent, 3000);  //关闭后可以返回结果
			// Returns 1 when MainActivity was launched, or 0 when the account was rejected or the
			// server answered with a status other than 200.
			return 1;
		}
		return 0;

	}
	private  static void startMainActivity(){
		Intent intent = new Intent(activity, MainActivity.class);  //打开的Activity类是自定义的
		intent.putExtra("order", order);//传入用户命令参数
		intent.putExtra("cameraType",cameraType);//打开摄像头的位置，0后置，1前置，默认前置
		intent.putExtra("threshold", threshold);//检测阈值
		intent.putExtra("headHintRes", headHintRes);//提示用户正确对准人脸背景
		activity.startActivityForResult(intent, 3000);  //关闭后可以返回结果
	}
	/**
	 * 访问网络，校验账号信息是否正确
	 */
	private static boolean checkAccount(String cpId, String md5Num) {

		boolean flag = false;//默认账号无效
		try{
			//1.准备请求数据
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cpid", cpId);
			paramMap.put("verifycode", "Vsdk");
			paramMap.put("cpserialnum", "1");
			paramMap.put("idnum", "111111111111111111");
			paramMap.put("name", "张三");
			paramMap.put("md5num",md5Num);
			//执行加密
			String info = RequestEncryptor.encrypt(paramMap) ;

			//2.准备请求参数
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			// The whole encrypted map travels as the single form field "info".
			form.add(new BasicNameValuePair("info", info));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(form,"UTF-8");
			httpPost.setEntity(entity);

			//3.发送请求
			HttpClient client = new DefaultHttpClient();

			//设置访问超时连接4秒，读取结果超时3秒
			client.getParams().setParameter("http.connection.timeout", 4000);
			client.getParams().setParameter("http.socket.timeout", 3000);
			HttpResponse httpResponse = client.execute(httpPost);
			System.out.println("访问网络结果＝" + httpResponse.getStatusLine().getStatusCode());
			//4.处理结果
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				JSONObject jsonObject = new JSONObject(result) ;
				// optString yields an empty string for a missing key, so a response without
				// "valid" counts as invalid.
				if(StringUtils.equals("1", jsonObject.optString("valid"))){
					System.out.println("帐号有效");
					flag = true;//帐号可用
				}else{
					System.out.println("帐号无效");
					System.out.println(jsonObject);
				}

			}else{
				String result=EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				System.out.println("访问网络错误结果＝"+result);
			}

		}catch(Exception e){
			// Any failure, including checked IOException or JSONException, reaches startSDK's
			// caller as the original exception, unwrapped and undeclared.
			throw StartLiveSDK.<RuntimeException>sneakyThrow(e);
		}
		return flag;
	}

	/** 将受检异常原样抛出，无需在方法签名中声明 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}

}
