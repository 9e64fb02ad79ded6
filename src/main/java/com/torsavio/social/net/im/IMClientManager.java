/*
 * Holds one process-wide MobileIMSDK client. On first use it writes the server settings,
 * initializes ClientCoreSDK and registers three event listeners, then exposes them along with
 * connection status, logout and release. The constructor runs initMobileIMSDK, so the first
 * getInstance call starts the SDK.
 */
package com.torsavio.social.net.im;

import android.content.Context;

import com.torsavio.social.config.LogUtils;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

/**
 * 客户端核心SDK的管理类，持有SDK各事件监听器的引用。
 */
public class IMClientManager {
    private static String TAG = IMClientManager.class.getSimpleName();

    /**
     * Created lazily without locking; the first caller's Context is kept for the manager's
     * lifetime and later contexts are ignored.
     */
    private static IMClientManager instance = null;

    //以下3个是SDK核心事件接口的自定义实现类
    private ChatBaseEventImpl baseEventListener = null;
    private ChatTransDataEventImpl transDataListener = null;
    private MessageQoSEventImpl messageQoSListener = null;

    private Context context = null;


    private IMClientManager(Context context) {
        this.context = context;
        initMobileIMSDK();
    }


    public static IMClientManager getInstance(Context context) {
        if (instance == null)
            instance = new IMClientManager(context);
        return instance;
    }


    /**
     * MobileIMSDK网络通信框架的初始化.<br>
     * 主要是初始化上边各个事件监听器，用于在MobileIMSDK通信框架的核心代码中回调上层。
     */
    public void initMobileIMSDK() {

        // When the SDK already reports itself initialized nothing here runs, so the listener
        // fields keep their old values, null if they were never created.
        if (!isInit()) {
            ConfigEntity.appKey = "YOUR_APP_KEY";//设置APPKEY
            ConfigEntity.serverIP = "im.server.example";//设置UDP服务器的地址
            ConfigEntity.serverUDPPort = 7901;//设置UDP服务器的端口
            ClientCoreSDK.DEBUG = false;
            //初始化SDK
            ClientCoreSDK.getInstance().init(context);

            /**设置与服务器连接的监听事件 **/
            baseEventListener = new ChatBaseEventImpl(context);
            transDataListener = new ChatTransDataEventImpl(context);
            /** 设置服务器消息质量报告监听事件 **/
            messageQoSListener = new MessageQoSEventImpl(context);

            /** 设置与服务器连接的监听事件 **/
            ClientCoreSDK.getInstance().setChatBaseEvent(baseEventListener);

            /**
             *  设置通信数据透传事件的监听器.<br>
             */
            ClientCoreSDK.getInstance().setChatTransDataEvent(transDataListener);

            /** 设置服务器消息质量报告监听事件 **/
            ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);

            LogUtils.i(TAG, "聊天SDK初始化完成");
        }
    }

    /**
     * 释放SDK已初始化的实例。
     */
    public void release() {
        ClientCoreSDK.getInstance().release();
    }

    /**
     * 获取通信数据透传事件的监听器.
     */
    public ChatTransDataEventImpl getTransDataListener() {
        return transDataListener;
    }

    /**
     * 获取与服务器连接的监听器.
     */
    public ChatBaseEventImpl getBaseEventListener() {
        return baseEventListener;
    }

    /**
     * 获取服务器消息质量报告监听器.
     */
    public MessageQoSEventImpl getMessageQoSListener() {
        return messageQoSListener;
    }

    public boolean isInit() {
        // The SDK is queried once for the log line and again for the result.
        LogUtils.i(TAG, "即时通讯聊天库是否初始化" + ClientCoreSDK.getInstance().isInitialed());
        return ClientCoreSDK.getInstance().isInitialed();
    }

    public void logOut() {
        // Sends a logout through the local UDP sender; the SDK stays initialized until release is
        // called.
        LocalUDPDataSender.getInstance(context).sendLoginout();
    }

    public boolean isConntect() {
        LogUtils.i(TAG, "即时通讯聊天库是否连接" + ClientCoreSDK.getInstance().isConnectedToServer());
        return ClientCoreSDK.getInstance().isConnectedToServer();
    }
}
