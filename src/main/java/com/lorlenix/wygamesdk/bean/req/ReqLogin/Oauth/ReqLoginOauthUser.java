/*
 * Channel user data for the oauth login request; field names follow the JSON keys open_id,
 * access_token and extend.
 */
package com.lorlenix.wygamesdk.bean.req.ReqLogin.Oauth;

/**
 * 第三方登录: 渠道用户
 */
public class ReqLoginOauthUser {
    private String open_id;
    private String access_token;
    private ReqLoginOauthUserExtend extend;

    public ReqLoginOauthUser(String openId, String accessToken, ReqLoginOauthUserExtend extend) {
        this.open_id = openId;
        this.access_token = accessToken;
        this.extend = extend;
    }
}
