/*
 * Contract for fetching an order's extra data by order id and pay type.
 */
package com.lorlenix.wygamesdk.pay.local;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

/**
 * 订单额外数据的接口
 */
public interface PayRepository {

    void getOrderExtra(String orderId, String type, Observer<ResponseBody> callback);
}
