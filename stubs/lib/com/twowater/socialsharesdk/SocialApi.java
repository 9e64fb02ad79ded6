// Plain stand-in for socialsharesdk's SocialApi (sign-in service, not served by Maven Central):
// no sign-in service is reached, so doOauthVerify answers onCancel on the main thread. Only a
// test's own call to setTestResult makes the next sign-in of that platform answer onComplete.
package com.twowater.socialsharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twowater.socialsharesdk.listener.AuthListener;

import java.util.EnumMap;
import java.util.Map;

public class SocialApi {

    private static final SocialApi instance = new SocialApi();
    private static final Map<PlatformType, Map<String, String>> testResults = new EnumMap<>(PlatformType.class);

    public static SocialApi get(Context context) {
        return instance;
    }

    /**
     * For tests: the next doOauthVerify for this platform answers onComplete with this data
     * (used once).
     */
    public static synchronized void setTestResult(PlatformType platformType, Map<String, String> data) {
        testResults.put(platformType, data);
    }

    private static synchronized Map<String, String> takeTestResult(PlatformType platformType) {
        return testResults.remove(platformType);
    }

    public void doOauthVerify(Activity activity, final PlatformType platformType, final AuthListener listener) {
        final Map<String, String> data = takeTestResult(platformType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    listener.onComplete(platformType, data);
                } else {
                    listener.onCancel(platformType);
                }
            }
        });
    }

    /**
     * No sign-in screen is opened, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
