/*
 * Channel app id, serialised under the key app_id.
 */
package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * 第三方登录: 渠道应用
 */
public class ReqLoginOauthApp {
    private String app_id;

    public ReqLoginOauthApp(String appId) {
        this.app_id = appId;
    }
}
