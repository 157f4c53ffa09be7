/*
 * Parse target for the order-status reply. order can be null, for example in a reply carrying only
 * status and errmsg, so check it before reading pay_status.
 */
package com.lorlenix.wygamesdk.bean.result.ResultCheckOrder;

/**
 * 订单状态查询结果 {status, errmsg, order:{id, pay_status}}
 */
public class ResultCheckOrderBody {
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
     * 订单; pay_status "1" 已支付, "0" 未支付
     */
    public static class Order {
        private String id;
        /**
         * Kept as a string, so callers compare it with "1" and "0" as text.
         */
        private String pay_status;

        public String getId() {
            return id;
        }

        public String getPay_status() {
            return pay_status;
        }
    }
}
