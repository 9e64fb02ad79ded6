/*
 * Runs an IM login and reports its outcome once per doLogin, on the main thread. doLogin records
 * the account, sets waiting and sends the request off the main thread. A send error is delivered
 * at once, while a successful send waits for onLoginResult. Both paths end in deliver, which
 * clears waiting, so only the result that arrives first reaches the callback.
 */
package com.torsavio.social.controller.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsavio.social.config.LogUtils;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * IM登录：doLogin把登录请求发给IM服务器（后台线程），服务器的登录结果经ChatBaseEventImpl
 * 回到onLoginResult，再在主线程交给initForLogin设置的回调。
 */
public class LogInManager {

    private static final String TAG = LogInManager.class.getSimpleName();

    private static LogInManager instance;

    private Context context;
    /**
     * This main-thread handler brings send errors and server results onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LogInCallback callback;
    /**
     * 正在登录的账号，登录成功时交给onSuccess。
     */
    private String account;
    /**
     * 是否有等待结果的doLogin；每次doLogin只回调一次。
     */
    private boolean waiting;

    private LogInManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LogInManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogInManager(context);
        }
        return instance;
    }

    /**
     * 设置登录结果的回调，后设置的替换先设置的。
     */
    public void initForLogin(LogInCallback callback) {
        this.callback = callback;
    }

    /**
     * 用账号密码登录IM服务器。请求没能发出时直接以发送的错误码回调onFailed。
     */
    public void doLogin(final String account, final String password) {
        this.account = account;
        // Set before the thread starts, so a result that comes back by either path is accepted.
        waiting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = LocalUDPDataSender.getInstance(context).sendLogin(account, password);
                LogUtils.i(TAG, "登录请求发送结果：" + code + "，账号：" + account);
                // A code of 0 means the request went out; the outcome then arrives only through
                // onLoginResult.
                if (code != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(code);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * IM服务器的登录结果：0 成功；100 密码错误；101 用户不存在；其它为其它错误。
     */
    public void onLoginResult(final int errorCode) {
        // On the main thread the result is delivered directly; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(errorCode);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(errorCode);
                }
            });
        }
    }

    private void deliver(int errorCode) {
        if (!waiting) {
            LogUtils.i(TAG, "没有等待中的登录，忽略登录结果：" + errorCode);
            return;
        }
        // Cleared even when no callback is set, so a later result for the same login is dropped.
        waiting = false;
        if (callback == null) {
            return;
        }
        if (errorCode == 0) {
            callback.onSuccess(account);
        } else {
            callback.onFailed(errorCode);
        }
    }

    public interface LogInCallback {
        /**
         * @param account 登录成功的账号
         */
        void onSuccess(String account);

        /**
         * @param errorCode 100 密码错误；101 用户不存在；其它为其它错误
         */
        void onFailed(int errorCode);
    }
}
