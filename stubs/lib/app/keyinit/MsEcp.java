// Plain stand-in for the payment SDK's MsEcp (billing service, not served by Maven Central): no
// payment is made, so appForPy always answers unpaid (code 0) through the listener, on the main
// thread. Only a test's own call to setTestResultCode sets the next answer (used once).
package app.keyinit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.appjava.PayListeners;

public class MsEcp {

    /** The activity result code with which the payment screen returns; none is ever opened. */
    public static final int result_code = 0x4d53;

    private static final int UNPAID = 0;

    private static Integer testResultCode;

    /**
     * For tests: the next appForPy answers this code (100 = paid), once.
     */
    public static synchronized void setTestResultCode(int code) {
        testResultCode = code;
    }

    private static synchronized int takeResultCode() {
        int code = testResultCode != null ? testResultCode : UNPAID;
        testResultCode = null;
        return code;
    }

    public static void appForPy(Activity activity, int payType, String price, String subject, String notifyUrl,
                                String orderId, final PayListeners.ResultLister listener) {
        final int code = takeResultCode();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code);
            }
        });
    }

    /**
     * Collects the payment screen's result; no payment screen is opened, so there is none.
     */
    public static void result(Activity activity) {
    }
}
