/*
 * Parse target for the order JSON that the H5 game passes to wyPay. Field names are snake_case to
 * match the JSON keys, so renaming them breaks parsing. There are no setters or constructors, so
 * the values arrive only through reflective JSON parsing. Any field missing from the JSON stays
 * null, including order and user themselves.
 */
package com.lorlenix.wygamesdk.bean.req.ReqCreateOrder;

/**
 * H5 游戏 wyPay 传入的订单 {order:{...}, user:{id}}
 */
public class ReqCreateOrderBody {
    private Order order;
    private User user;

    public Order getOrder() {
        return order;
    }

    public User getUser() {
        return user;
    }

    /**
     * 订单
     */
    public static class Order {
        private String server;
        private String item;
        private String item_id;
        private String role_id;
        private String role_level;
        private String role_name;
        /**
         * The game's own order number, as opposed to an order id issued after creation.
         */
        private String cp_order_id;
        /**
         * The amount stays a string, exactly as it came in the JSON.
         */
        private String amount;
        private String cp_extra_info;

        public String getServer() {
            return server;
        }

        public String getItem() {
            return item;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getRole_id() {
            return role_id;
        }

        public String getRole_level() {
            return role_level;
        }

        public String getRole_name() {
            return role_name;
        }

        public String getCp_order_id() {
            return cp_order_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getCp_extra_info() {
            return cp_extra_info;
        }
    }

    /**
     * 用户
     */
    public static class User {
        private String id;

        public String getId() {
            return id;
        }
    }
}
