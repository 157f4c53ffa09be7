// Stand-in for the init manager's channel plug-in base (com.ixnetia.initmanager, not in this repo), not served.
package com.ixnetia.initmanager.parse.channel;

import android.app.Activity;

import java.util.HashMap;

/**
 * 渠道插件基类：按类名创建插件并调用 initChannel()，再由启动页调用 init(activity, map)
 */
public abstract class Channel {

    /**
     * 创建渠道插件
     *
     * @param className 插件类名（清单 meta-data 提供）
     */
    public static Channel load(String className) throws ReflectiveOperationException {
        Channel channel = (Channel) Class.forName(className).getDeclaredConstructor().newInstance();
        channel.initChannel();
        return channel;
    }

    protected abstract void initChannel();

    public abstract String getChannelID();

    public abstract void init(Activity activity, HashMap<String, Object> hashMap);
}
