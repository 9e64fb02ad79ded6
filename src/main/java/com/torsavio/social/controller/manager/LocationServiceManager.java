/*
 * Wraps one Baidu LocationClient built on the application context, and registered listeners
 * receive its results. Both start and stop check isStarted, so a repeated start or stop does
 * nothing.
 */
package com.torsavio.social.controller.manager;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位服务：包装百度定位的LocationClient，结果交给注册的监听器。
 */
public class LocationServiceManager {

    private LocationClient client;

    public LocationServiceManager(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDLocationListener listener) {
        // A null listener is ignored rather than passed to the client.
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
