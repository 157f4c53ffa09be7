/*
 * Channel implementation whose init opens BaseWebActivity and finishes the calling activity, so
 * back navigation cannot return to it; initChannel only logs and getChannelID returns null.
 */
package com.ixnetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixnetia.initmanager.parse.channel.Channel;

import java.util.HashMap;

public class XxhySDK extends Channel {

    private String TAG = "示例SDK";

    @Override
    protected void initChannel() {
        Log.d(TAG, "调用方法：initChannel");
    }

    @Override
    public String getChannelID() {
        return null;
    }

    @Override
    public void init(Activity activity, HashMap<String, Object> hashMap) {
        Log.d(TAG, "调用init()");
        Intent intent = new Intent(activity, BaseWebActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
