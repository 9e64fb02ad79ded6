package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper. get/putAndApply store String, Integer and Boolean values (anything
 * else as its String text). The is* flags are one-time trial flags: each starts true,
 * and the first call that reads it true also turns it false, so only that first call is let
 * through.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static final String KEY_FIRST_START = "is_first_start";
    private static final String KEY_FIRST_CHAT = "is_first_chat";
    private static final String KEY_VIDEO_CHAT = "is_video_chat";
    private static final String KEY_VIDEO_CHAT_AUTO = "is_video_chat_auto";
    private static final String KEY_VIDEO_CONNECT = "is_video_connect";

    public static void putAndApply(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * Reads key with the type of defaultObject, which is returned when the key is not stored.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        return null;
    }

    /**
     * 是否首次启动（只在第一次调用时为 true）
     */
    public static boolean isFirstStart(Context context) {
        return takeFlag(context, KEY_FIRST_START);
    }

    /**
     * 是否还有一次免费视频聊天（只在第一次调用时为 true）
     */
    public static boolean isFirstChat(Context context) {
        return takeFlag(context, KEY_FIRST_CHAT);
    }

    /**
     * 非会员是否还能体验一次视频匹配（只在第一次调用时为 true）
     */
    public static boolean isVideoChat(Context context) {
        return takeFlag(context, KEY_VIDEO_CHAT);
    }

    /**
     * 非会员视频播完后是否还能自动换一个（只在第一次调用时为 true）
     */
    public static boolean isVideoChatAuto(Context context) {
        return takeFlag(context, KEY_VIDEO_CHAT_AUTO);
    }

    /**
     * 非会员是否还能体验一次视频速配（只在第一次调用时为 true）
     */
    public static boolean isVideoConnect(Context context) {
        return takeFlag(context, KEY_VIDEO_CONNECT);
    }

    private static boolean takeFlag(Context context, String key) {
        SharedPreferences sp = prefs(context);
        boolean first = sp.getBoolean(key, true);
        if (first) {
            sp.edit().putBoolean(key, false).apply();
        }
        return first;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
