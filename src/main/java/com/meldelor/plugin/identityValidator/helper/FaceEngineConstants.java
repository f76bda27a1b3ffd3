package com.meldelor.plugin.identityValidator.helper;

/**
 * 活体检测动作常量
 */
public class FaceEngineConstants {
     /**
     * 张嘴
     */
    public static final int ORDER_OPEN_MOUTH = 13;
    /**
     * 点头
     */
    public static final int ORDER_HEAD_FRONTSHAKE = 15;

    /**
     * 摇头
     */
    public static final int ORDER_HEAD_NODSHAKE = 18;
    /**
     * 左摇头
     */
    public static final int ORDER_HEAD_LEFTSHAKE = 17;

    /**
     * 右摇头
     */
    public static final int ORDER_HEAD_RIGHTSHAKE = 16;

    /**
     * 俯仰
     */
    public static final int ORDER_HEAD_YAW = 19;

    /**
     * 眨眼
     */
    public static final int ORDER_BLINK = 41;

}
