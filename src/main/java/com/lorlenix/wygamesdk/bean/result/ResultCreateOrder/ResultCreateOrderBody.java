/*
 * Parse target for the create-order reply. The whole tree is Serializable so it can travel in
 * Bundles or Intents. Every nested type must stay Serializable, including the list element class,
 * or serialising it fails.
 */
package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

import java.io.Serializable;
import java.util.List;

/**
 * 下单结果 {status, errmsg, order:{id, pay_method:[...]}}
 */
public class ResultCreateOrderBody implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialised copies readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;
    private String status;
    private String errmsg;
    private Order order;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * 订单
     */
    public static class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        /**
         * Can be null or empty when the reply lists no payment methods.
         */
        private List<ResultCreateOrderPaymentMethod> pay_method;

        public String getId() {
            return id;
        }

        public List<ResultCreateOrderPaymentMethod> getPay_method() {
            return pay_method;
        }
    }
}
