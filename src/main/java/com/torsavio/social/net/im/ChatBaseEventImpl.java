/*
 * Receives the IM SDK's connection callbacks. A login result is logged and then forwarded to the
 * LogInManager instance for the stored context; a closed link is only logged.
 */
package com.torsavio.social.net.im;

import android.content.Context;

import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.manager.LogInManager;

import net.openmob.mobileimsdk.android.event.ChatBaseEvent;

/**
 * 与IM服务器连接的事件：登录结果交给LogInManager的回调，断线只记录日志。
 */
public class ChatBaseEventImpl implements ChatBaseEvent {

    private static final String TAG = ChatBaseEventImpl.class.getSimpleName();

    private Context context;

    public ChatBaseEventImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onLoginMessage(int dwUserId, int dwErrorCode) {
        // An error code of 0 is logged as a successful login and any other value as a failure.
        // Either way, the code is passed on unchanged.
        if (dwErrorCode == 0) {
            LogUtils.i(TAG, "IM服务器登录成功，用户：" + dwUserId);
        } else {
            LogUtils.i(TAG, "IM服务器登录失败，错误码：" + dwErrorCode);
        }
        LogInManager.getInstance(context).onLoginResult(dwErrorCode);
    }

    @Override
    public void onLinkCloseMessage(int dwErrorCode) {
        LogUtils.i(TAG, "与IM服务器的连接已断开，错误码：" + dwErrorCode);
    }
}
