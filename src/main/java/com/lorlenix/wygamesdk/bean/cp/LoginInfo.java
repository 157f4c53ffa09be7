/*
 * The login result handed to the game: uid and token, plus an actions string that stays null with
 * the two-argument constructor and has no getter.
 */
package com.lorlenix.wygamesdk.bean.cp;

/**
 * 登录结果, 回调给游戏
 */
public class LoginInfo {
    private String uid;
    private String token;
    private String actions;//登录后续动作, 如 "mobile&real_name_must"

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public LoginInfo(String uid, String token, String actions) {
        this.uid = uid;
        this.token = token;
        this.actions = actions;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
