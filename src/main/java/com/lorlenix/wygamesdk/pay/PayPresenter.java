/*
 * Creates an order for the view's payment info and turns the reply into the payment screen. The
 * constructor hands itself to the view; start() sends the request through the OrderDataSource, and
 * the WyObserver callback parses the response. On an ok reply with payment methods, each method's
 * logo, name, URL, type and popup are copied into the numbered SdkConfig slots 0 to 3, then
 * showLocalPayFragment receives the parsed body. Every other outcome, including exceptions while
 * parsing, ends in view.showFailure.
 */
package com.lorlenix.wygamesdk.pay;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResUtils;

import java.util.List;

import okhttp3.ResponseBody;

/***
 * 支付的 P 层
 *
 */

public class PayPresenter implements PayPresenterContract {
    private PayView view;
    private OrderDataSource repository;

    public PayPresenter(PayView view, OrderDataSource repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Whatever getPaymentInfo returns is passed on unchanged, null included.
        repository.createOrder(view.getPaymentInfo(), new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network or transport errors show the generic wy_pay_request_fail text.
                view.showFailure(ResUtils.getString(ResUtils.getResId("wy_pay_request_fail", "string")));
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    //获取创建订单的解析
                    ResultCreateOrderBody body = getBody(ResultCreateOrderBody.class);
                    if (body != null) {
                        // A null status throws here and the catch below reports it as a request
                        // failure.
                        if (body.getStatus().equals("ok")) {
                            // An ok status without an order or without a method list is still a
                            // failure, reported with the server's errmsg.
                            if (body.getOrder()!=null&&body.getOrder().getPay_method()!=null){
                                List<ResultCreateOrderPaymentMethod> lists = body.getOrder().getPay_method();
                                //遍历创建订单的支付方式
                                for (ResultCreateOrderPaymentMethod model:lists){
                                    // A method's slot is the first of positions 0 to 3 whose name
                                    // equals its own. For three methods A, B, C in that order: A
                                    // fills slot 0 and clears logos 1 to 3, B fills slot 1 and
                                    // clears logos 2 and 3, C fills slot 2 and clears logo 3, so
                                    // slot 3 ends with an empty logo. Two methods with the same
                                    // name map to one slot, and the later one overwrites it.
                                    if (model.getName().equals(lists.get(0).getName())) {
                                        // Logo, URL and type keep their previous values when the
                                        // reply omits them, while a missing popup is reset to
                                        // empty.
                                        if (model.getLogo() != null)
                                            SdkConfig.method0Logo = model.getLogo();
                                        if (model.getName() != null){
                                            SdkConfig.method0Name = model.getName();
                                        }
                                        if (model.getOrder_url() != null)
                                            SdkConfig.method0OrderUrl = model.getOrder_url();
                                        if (model.getType() != null)
                                            SdkConfig.method0Type = model.getType();
                                        if (model.getPopup() != null)
                                            SdkConfig.method0Popup = model.getPopup();
                                        else
                                            SdkConfig.method0Popup = "";
                                        // Clearing later logos depends on list order: entries
                                        // after this one fill their own slots again.
                                        SdkConfig.method1Logo = "";
                                        SdkConfig.method2Logo = "";
                                        SdkConfig.method3Logo = "";
                                    }
                                    else if (model.getName().equals(lists.get(1).getName())) {
                                        if (model.getLogo() != null)
                                            SdkConfig.method1Logo = model.getLogo();
                                        if (model.getName() != null)
                                            SdkConfig.method1Name = model.getName();
                                        if (model.getOrder_url() != null)
                                            SdkConfig.method1OrderUrl = model.getOrder_url();
                                        if (model.getType() != null)
                                            SdkConfig.method1Type = model.getType();
                                        if (model.getPopup() != null)
                                            SdkConfig.method1Popup = model.getPopup();
                                        else
                                            SdkConfig.method1Popup = "";
                                        SdkConfig.method2Logo = "";
                                        SdkConfig.method3Logo = "";
                                    }
                                    else if (model.getName().equals(lists.get(2).getName())){
                                        if (model.getLogo() != null)
                                            SdkConfig.method2Logo = model.getLogo();
                                        if (model.getName() != null)
                                            SdkConfig.method2Name = model.getName();
                                        if (model.getOrder_url() != null)
                                            SdkConfig.method2OrderUrl = model.getOrder_url();
                                        if (model.getType() != null)
                                            SdkConfig.method2Type = model.getType();
                                        if (model.getPopup() != null)
                                            SdkConfig.method2Popup = model.getPopup();
                                        else
                                            SdkConfig.method2Popup = "";
                                        SdkConfig.method3Logo = "";
                                    }
                                    else if (model.getName().equals(lists.get(3).getName())) {
                                        if (model.getLogo() != null)
                                            SdkConfig.method3Logo = model.getLogo();
                                        if (model.getName() != null)
                                            SdkConfig.method3Name = model.getName();
                                        if (model.getOrder_url() != null)
                                            SdkConfig.method3OrderUrl = model.getOrder_url();
                                        if (model.getType() != null)
                                            SdkConfig.method3Type = model.getType();
                                        if (model.getPopup() != null)
                                            SdkConfig.method3Popup = model.getPopup();
                                        else
                                            SdkConfig.method3Popup = "";
                                    }
                                }
                                //显示支付界面
                                view.showLocalPayFragment(body);
                            }else{
                                view.showFailure(body.getErrmsg());
                            }
                        } else {
                            //显示失败界面
                            LogUtils.error(body.getErrmsg());
                            // A status other than ok: errmsg is logged and passed to the view.
                            view.showFailure(body.getErrmsg());
                        }
                    } else {
                        // A reply that getBody cannot turn into a body object is treated like a
                        // network failure.
                        view.showFailure(ResUtils.getString(ResUtils.getResId("wy_pay_request_fail", "string")));
                    }
                } catch (Exception e) {
                    // Any runtime failure while parsing or filling slots, such as a null method
                    // name, ends here with the generic request-failure text.
                    e.printStackTrace();
                    view.showFailure(ResUtils.getString(ResUtils.getResId("wy_pay_request_fail", "string")));
                }
            }

            // Left empty, so the request's Disposable is not kept and cannot be cancelled here.
            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }
}
