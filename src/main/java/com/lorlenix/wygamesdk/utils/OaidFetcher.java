package com.lorlenix.wygamesdk.utils;

import android.content.Context;

import com.lorlenix.wygamesdk.app.WyApplication;

/**
 * OAID 获取
 * 本 SDK 没有集成任何厂商/移动安全联盟的 OAID 提供方, 所以设备不支持: 通过 WyApplication 记录不支持及错误码,
 * 并把空的 OAID 交给监听
 */
public class OaidFetcher {

    /**
     * 错误码: 设备没有 OAID 提供方 (与 MSA 的 INIT_ERROR_DEVICE_NOSUPPORT 相同)
     */
    private static final int ERROR_DEVICE_NOSUPPORT = 1008612;

    private final IdsListener listener;

    public OaidFetcher(IdsListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports unsupported and calls the listener synchronously with an empty OAID before
     * returning; a null listener is allowed.
     */
    public void start(Context context) {
        LogUtils.log("oaid not supported on " + context.getPackageName() + ", code " + ERROR_DEVICE_NOSUPPORT);
        WyApplication.setIsSupportOaid(false, ERROR_DEVICE_NOSUPPORT);
        if (listener != null) {
            listener.onIdsAvailable("");
        }
    }

    public interface IdsListener {
        void onIdsAvailable(String oaid);
    }
}
