/*
 * Fetches an order's extra data before payment: it builds parameters from the order id and pay
 * type and posts them through RetrofitUtils.orderExtra to the given observer.
 */
package com.lorlenix.wygamesdk.pay.local;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * 网络请求：订单额外数据(付款前的弹窗等)
 */
public class LocalPayRepository implements PayRepository {

    @Override
    public void getOrderExtra(String orderId, String type, Observer<ResponseBody> callback) {
        RetrofitUtils.getInstance().orderExtra(RequestParamsBuilder.getInstance().buildOrderExtraParams(orderId, type), callback);
    }
}
