/*
 * Defines ten string error codes, EL1000 to EL1009, each equal to its own constant name;
 * StartLiveControl returns EL1001 for missing or badly sized arguments and EL1006 for too many
 * actions.
 */
package com.meldelor.plugin.identityValidator.helper;

public class ErrorInfo {

	public static final String EL1000 = "EL1000";
	
	/**
	 * 输入参数为空或者格式不对
	 */
	public static final String EL1001 = "EL1001";
	
	public static final String EL1002 = "EL1002";
	
	public static final String EL1003 = "EL1003";
	
	public static final String EL1004 = "EL1004";
	
	public static final String EL1005 = "EL1005";

	/**
	 * 无效参数或格式有误
	 */
	public static final String EL1006 = "EL1006";
	
	public static final String EL1007 = "EL1007";
	
	public static final String EL1008 = "EL1008";
	
	public static final String EL1009 = "EL1009";
	
}
