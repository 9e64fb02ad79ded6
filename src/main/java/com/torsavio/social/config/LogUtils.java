/*
 * Static shortcuts that pass a tag and message straight to android.util.Log at info or debug
 * level.
 */
package com.torsavio.social.config;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
