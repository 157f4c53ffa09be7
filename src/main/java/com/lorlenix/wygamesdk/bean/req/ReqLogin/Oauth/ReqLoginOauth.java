package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * 第三方 (融合渠道) 登录参数, 作为登录请求的 oauth 部分由 Gson 序列化
 */
public class ReqLoginOauth {
    private ReqLoginOauthApp app;
    private ReqLoginOauthUser user;
    /**
     * Gson leaves null fields out of the JSON by default, so a null source is not sent.
     */
    private String source;//渠道来源

    public ReqLoginOauth(ReqLoginOauthApp app, ReqLoginOauthUser user, String source) {
        this.app = app;
        this.user = user;
        this.source = source;
    }
}
