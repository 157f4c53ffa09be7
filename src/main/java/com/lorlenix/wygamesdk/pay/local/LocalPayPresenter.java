/*
 * Fetches the order extra for a chosen pay method and always hands control back to the PayView. A
 * returned popup goes to showPopup. Every other outcome, including a non-ok status, a parse
 * exception or a network error, goes to handlePayResult with the same type, URL and relation. The
 * constructor registers itself with the view through setPresenter, so building a LocalPayPresenter
 * is what wires the fragment to it.
 */
package com.lorlenix.wygamesdk.pay.local;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultOrderExtra.ResultOrderExtraBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

public class LocalPayPresenter implements PayPresenter {

    private PayRepository payRepository;
    private PayView view;

    public LocalPayPresenter(PayRepository payRepository, PayView payView) {
        this.payRepository = payRepository;
        this.view = payView;
        payView.setPresenter(this);
    }

    @Override
    public void requestPay(String orderId, final String type, final String orderUrl, final String relation) {
        // Only orderId and type go to the repository; the observer captures orderUrl and relation
        // and passes them back unchanged.
        payRepository.getOrderExtra(
                orderId,
                type,
                new WyObserver<ResponseBody>("") {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        try {
                            ResultOrderExtraBody result = getBody(ResultOrderExtraBody.class);
                            if (null != result) {
                                // A popup is shown only when the status is "ok" and a popup is
                                // present. The early return keeps handlePayResult from running
                                // here, since the popup's success callback calls it later.
                                if (result.getStatus().equals("ok")) {
                                    // 付款前将弹窗参数返回，用户可以在付款的时候给用户展示弹窗内容
                                    if (result.getPopup() != null) {
                                        view.showPopup(result.getPopup(), type, orderUrl, relation);
                                        return;
                                    }
                                } else {
                                    // A non-ok status only logs errmsg and then falls through to
                                    // handlePayResult.
                                    LogUtils.error(result.getErrmsg());
                                }
                            }
                            // 不管此接口中任何项目有问题，只要不让它崩溃这边都要继续付款
                            view.handlePayResult(type, orderUrl, relation);
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.handlePayResult(type, orderUrl, relation);
                            return;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A network failure also continues the payment instead of failing it.
                        view.handlePayResult(type, orderUrl, relation);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    @Override
    public void start() {

    }
}
