/*
 * Sends a json text to one user through the IM UDP sender on a new thread and reports back through
 * the callback. onMessageNull and onStart run synchronously on the caller's thread. onSuccess or
 * onFailed is posted to the main thread once sendCommonData returns, and a code of 0 counts as
 * success.
 */
package com.torsavio.social.controller.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsavio.social.config.LogUtils;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * 通过IM发送一条消息（json文本）给指定用户，结果在主线程回调。
 */
public class SendMessageManager {

    private static final String TAG = SendMessageManager.class.getSimpleName();

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 内容为空时回调onMessageNull；否则先回调onStart，在后台线程发送，发出后onSuccess，发送失败onFailed。
     */
    public static void doSendMessage(Context context, final String json, final int toUserId,
                                     final SendMessageCallback callback) {
        // callback must be non-null; a null or empty json never starts a thread.
        if (json == null || json.isEmpty()) {
            callback.onMessageNull();
            return;
        }
        callback.onStart();
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = LocalUDPDataSender.getInstance(appContext).sendCommonData(json, toUserId);
                LogUtils.i(TAG, "发送消息给" + toUserId + "，结果：" + code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every nonzero send code is reported as onFailed, and the code itself is
                        // not passed on.
                        if (code == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    public interface SendMessageCallback {
        void onStart();

        void onSuccess();

        void onFailed();

        void onMessageNull();
    }
}
