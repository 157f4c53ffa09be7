// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, "auth_number_product"; not served).
// No carrier network here: token requests fail through the listeners.
package com.mobile.auth.gatewayauth;

/**
 * SDK 日志开关
 */
public class PnsReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        this.loggerEnable = enable;
    }
}
