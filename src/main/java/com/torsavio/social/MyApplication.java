package com.torsavio.social;

import android.app.Activity;
import android.app.Application;

import com.lzy.okgo.OkGo;
import com.torsavio.social.net.im.IMClientManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: starts the HTTP client and the IM client once, before any screen, and keeps
 * the list of live activities (BaseActivity adds itself in onCreate and removes itself in
 * onDestroy).
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private List<Activity> activities = new LinkedList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkGo.init(this);
        // Created with the application context, so the IM singleton holds no screen. Screens
        // then find it initialised (SplashActivity waits for isInit()).
        IMClientManager.getInstance(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
