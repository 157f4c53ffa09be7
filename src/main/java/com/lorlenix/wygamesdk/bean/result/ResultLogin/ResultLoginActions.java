package com.lorlenix.wygamesdk.bean.result.ResultLogin;

/**
 * 登录后续动作: type subscribe / mobile / real_name, force "1" 强制
 */
public class ResultLoginActions {
    private String type;
    /**
     * Kept as the raw string; only "1" is documented as forced, so compare by equality.
     */
    private String force;

    public String getType() {
        return type;
    }

    public String getForce() {
        return force;
    }
}
