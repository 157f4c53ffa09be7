/*
 * Abstracts order creation: payment details go in, and the raw HTTP response comes back through an
 * RxJava observer.
 */
package com.lorlenix.wygamesdk.pay;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;

import okhttp3.ResponseBody;

/**
 * 创建订单数据的接口
 */

public interface OrderDataSource {
    void createOrder(PaymentInfo paymentInfo, Observer<ResponseBody> callback);
}
