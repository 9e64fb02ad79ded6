// Plain stand-in for Umeng's MobclickAgent (analytics service, not served by Maven Central):
// every call does nothing; no data is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
