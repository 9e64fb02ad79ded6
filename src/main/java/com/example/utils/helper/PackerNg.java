/*
 * Looks up the channel name stored as application meta-data in the manifest and falls back to
 * "default".
 */
package com.example.utils.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取渠道号：清单中的 meta-data "UMENG_CHANNEL"
 */
public class PackerNg {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";
    private static final String DEFAULT_MARKET = "default";

    public static String getMarket(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; an empty or non-String value also
            // ends at the default below.
            if (info.metaData != null) {
                String market = info.metaData.getString(CHANNEL_KEY);
                if (market != null && !market.isEmpty()) {
                    return market;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of this app's own package is only logged before the default is
            // returned.
            e.printStackTrace();
        }
        return DEFAULT_MARKET;
    }
}
