package com.lorlenix.wygamesdk.result;

/**
 * 切换账号 / 注销回调 (account switched or logged out)
 */
public interface SwitchAccountListener {

    /**
     * Called after the account is switched or logged out.
     */
    void onLogout();
}
