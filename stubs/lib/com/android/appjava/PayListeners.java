// Plain stand-in for the payment SDK's listener types (billing service, not served by Maven
// Central): ResultLister receives the payment result code (100 = paid).
package com.android.appjava;

public class PayListeners {

    public interface ResultLister {
        void onResult(int code);
    }
}
