/*
 * Returns the packed ARGB colour of a colour resource, read through ContextCompat on every API
 * level.
 */
package com.example.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * 按资源 id 取颜色值
 */
public class GetColorUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
