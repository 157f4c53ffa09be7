package com.lorlenix.wygamesdk.pay;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * 支付的 P 层接口，start() 创建订单
 */
public interface PayPresenterContract extends BasePresenter {
}
