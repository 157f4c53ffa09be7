package com.lorlenix.wygamesdk.pay.local;

/**
 * 支付方式选择页的 P 层
 */
public interface PayPresenter {

    /**
     * 先取订单额外数据，再交给 V 层付款
     */
    void requestPay(String orderId, String type, String orderUrl, String relation);

    /**
     * Starts the presenter. Each pay attempt then goes through requestPay.
     */
    void start();
}
