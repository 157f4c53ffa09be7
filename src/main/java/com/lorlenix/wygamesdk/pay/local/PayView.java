/*
 * View contract for the pay-method page: it shows a popup before paying, or opens the payment page
 * for the chosen type.
 */
package com.lorlenix.wygamesdk.pay.local;

import com.lorlenix.wygamesdk.bean.result.ResultOrderExtra.ResultOrderExtraPopup;

/**
 * 支付方式选择页的 V 层
 */
public interface PayView {

    void setPresenter(PayPresenter presenter);

    /**
     * 付款前的弹窗，弹窗确认后继续付款
     */
    void showPopup(ResultOrderExtraPopup data, String payType, String orderUrl, String relation);

    /**
     * 按支付方式打开支付页
     */
    void handlePayResult(String payType, String orderUrl, String relation);
}
