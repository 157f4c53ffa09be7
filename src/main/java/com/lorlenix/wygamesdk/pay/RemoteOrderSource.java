/*
 * Sends the create-order request over the network: it builds the order parameters from the payment
 * info and passes them, with the caller's observer, to the shared Retrofit helper, so the raw
 * response body reaches that observer.
 */
package com.lorlenix.wygamesdk.pay;

import io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;

import okhttp3.ResponseBody;

/**
 * 实现接口方法， 网络请求接口，  创建订单
 */
public class RemoteOrderSource implements OrderDataSource {

    @Override
    public void createOrder(PaymentInfo paymentInfo, Observer<ResponseBody> callback) {

        RetrofitUtils.getInstance().createOrder(RequestParamsBuilder.getInstance().buildOrderParams("", paymentInfo), callback);
    }
}
