package com.quaretor.convert;

public class LameConvertHelper {

	static {
		System.loadLibrary("mp3lame");
	}
	
	/**
	 * 获取lame版本号
	 */
	public static  native String getLameVersion();
	
	/**
	 * 音频转码
	 * @param pcm    源文件
	 * @param mp3 存放地址
	 */
	public static native void convertmp3(String pcm,String mp3);
	
	
}
