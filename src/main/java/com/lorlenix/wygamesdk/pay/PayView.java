/*
 * View contract for the payment dialog: it provides the game's payment info, then shows either the
 * pay methods of the created order or a failure.
 */
package com.lorlenix.wygamesdk.pay;

import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;

/**
 * 支付弹窗的 V 层
 */
public interface PayView {

    /**
     * 订单创建成功，显示支付方式列表
     */
    void showLocalPayFragment(ResultCreateOrderBody body);

    void setPresenter(PayPresenterContract presenter);

    /**
     * 显示失败信息并关闭支付弹窗
     */
    void showFailure(String msg);

    /**
     * 游戏传入的支付参数
     */
    PaymentInfo getPaymentInfo();
}
