/*
 * Holds app-wide settings read directly by other classes: feature switches, protocol values,
 * server base URLs and storage folders.
 */
package com.welbezo.android_live.common;

import android.os.Environment;

public class Constant {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final boolean ISCLEAR = true;

    public static final boolean ISPRODUCE = true;//发布版本
    public static final boolean ISWXLOGIN = false;// 微信登录开关关
    public static String protocolVersion = "1.0";
    public static String protocolFormat = "json";
    /**
     * Base for the version check request; host_Fairy is the base for the city list.
     */
    public static String host = "http://api.exampleco.example:8030/";
    public static String host_vtour = "http://203.0.113.10:4567/";
    public static String host_Fairy = "http://api.exampleco.example:8080/";
    /**
     * Both folders are built from external storage when the class first loads.
     */
    public static String SOUND_DIR = Environment.getExternalStorageDirectory() + "/exampleco/live/SOUND/";
    public static String IMG_DIR = Environment.getExternalStorageDirectory() + "/exampleco/live/image/";
}
