/*
 * Process-wide holder for settings supplied by the embedding app: three colour ints that
 * MainActivity reads, with 0 meaning use its default, and two maps. MainActivity looks up raw
 * resource ids for the engine's models in the face map. One eagerly created instance is shared
 * through get(), and both maps are static fields.
 */
package com.brarario.huiyuelivejar;

import java.util.Map;

public class ResourceUtils {
	private int bgColor;
	private int textColor;
	private int hintbgColor;
	private static Map musicMap;
	private static Map faceMap;
	private static ResourceUtils instance=new ResourceUtils();
	
	private ResourceUtils(){
		
	}
	public static ResourceUtils get(){
		return instance;
	}
	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getHintbgColor() {
		return hintbgColor;
	}
	public void setHintbgColor(int hintbgColor) {
		this.hintbgColor = hintbgColor;
	}
	
	public  Map getMusicMap() {
		return musicMap;
	}
	public  void setMusicMap(Map musicMap) {
		this.musicMap = musicMap;
	}
	public  Map getFaceMap() {
		return faceMap;
	}
	public  void setFaceMap(Map faceMap) {
		this.faceMap = faceMap;
	}
	
	
}
