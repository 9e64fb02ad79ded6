// Replacement for MobTech SMSSDK 2.x (not served by Maven Central): getVerificationCode makes a
// random 4-digit code and "sends" it by logging it (tag "SMSSDK") as the phone's inbox would show
// it; submitVerificationCode checks a code against the last one sent to that phone. Results reach
// the registered EventHandlers on the main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /**
     * There is no SMS service behind this replacement, so the keys are not used.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(phone, code);
        }
        Log.i(TAG, "SMS to +" + country + " " + phone + ": your code is " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (codes) {
            sent = codes.get(phone);
        }
        if (sent != null && sent.equals(code)) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code for " + phone));
        }
    }

    /**
     * For tests: the last code sent to the phone, or null if none was sent.
     */
    public static String getLastCode(String phone) {
        synchronized (codes) {
            return codes.get(phone);
        }
    }

    private static void report(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
