/*
 * Action codes that the engine sends to MainActivity.onOrderPublish, where each one is compared
 * against these values to pick the hint text and the task for that action.
 */
package com.brarario.huiyuelivejar;

public class FaceEngineConstants {
	public static final int ORDER_OPEN_MOUTH = 13;
    public static final int ORDER_BLINK = 41;
    public static final int ORDER_HEAD_SHAKE = 14;
    public static final int ORDER_HEAD_FRONTSHAKE = 15;
    public static final int ORDER_HEAD_RIGHTSHAKE = 16;
    public static final int ORDER_HEAD_LEFTSHAKE = 17;
    public static final int ORDER_HEAD_NODSHAKE = 18;
    public static final int ORDER_HEAD_YAW = 19;
    public static final int ORDER_HEAD_UPDOWNNOD = 20;
	
}
