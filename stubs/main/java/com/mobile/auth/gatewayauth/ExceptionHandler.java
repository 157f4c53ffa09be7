// Stand-in for the Alibaba Cloud phone-number auth SDK (com.mobile.auth, "auth_number_product"; not served).
// No carrier network here: token requests fail through the listeners.
package com.mobile.auth.gatewayauth;

import android.util.Log;

/**
 * SDK 内部异常记录
 */
public class ExceptionHandler {

    public static void handle(Throwable th) {
        Log.e("PnsExceptionHandler", "auth sdk error", th);
    }
}
