// Stand-in for the init manager's launcher (com.ixnetia.initmanager, not in this repo), not served.
package com.ixnetia.initmanager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixnetia.initmanager.parse.channel.Channel;

import java.util.HashMap;

/**
 * 启动页：创建清单 meta-data "initmanager.channel" 指定的渠道插件，调用 init(this, map)
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String className = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("initmanager.channel");
            Channel.load(className).init(this, new HashMap<String, Object>());
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("channel plug-in not loaded", e);
        }
    }
}
