/*
 * Application subclass that, after the platform's own setup, passes itself to the WyApplication
 * singleton to initialize the SDK.
 */
package com.ixnetia.sdk;

import android.app.Application;

import com.lorlenix.wygamesdk.app.WyApplication;

/**
 * 渠道包初始化应用 Application
 */
public class ChannelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WyApplication.getInstance().appInit(this);
    }
}
