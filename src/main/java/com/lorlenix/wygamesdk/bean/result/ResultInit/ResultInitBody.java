package com.lorlenix.wygamesdk.bean.result.ResultInit;

import java.util.Map;

/**
 * 初始化结果 {status, errmsg, api:{接口名: 地址}, config:{配置名: 值}}
 * api 的键为 SdkConfig 中的接口常量名 (LOGIN, CREATE_ORDER ...), config 的键为 SdkConfig 的字段名
 */
public class ResultInitBody {
    private String status;
    private String errmsg;
    /**
     * Each entry of api and config is written by InitUtil.setConfig into the SdkConfig field of
     * the same name; unknown names are only logged.
     */
    private Map<String, String> api;
    private Map<String, String> config;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Map<String, String> getApi() {
        return api;
    }

    public Map<String, String> getConfig() {
        return config;
    }
}
