package com.lorlenix.wygamesdk.result;

/**
 * SDK 内部回调 (internal callback: login, pay, init)
 */
public interface ICallBack<T> {

    /**
     * Reports a successful result of the internal operation.
     */
    void onSuccess(T result);

    /**
     * Reports failure; msg is a readable reason.
     */
    void onFail(String msg);
}
