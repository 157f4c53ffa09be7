/*
 * One payment option from the create-order reply; field names match the JSON keys. It is
 * Serializable because it sits inside ResultCreateOrderBody.Order.
 */
package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

import java.io.Serializable;

/**
 * 支付方式 (order.pay_method 的元素)
 */
public class ResultCreateOrderPaymentMethod implements Serializable {
    /**
     * A fixed version id keeps serialised copies compatible across compatible class changes.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String logo;
    private String note;
    private String order_url;
    private String type;
    /**
     * Kept as a raw string from the JSON; nothing here interprets it.
     */
    private String popup;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getNote() {
        return note;
    }

    public String getOrder_url() {
        return order_url;
    }

    public String getType() {
        return type;
    }

    public String getPopup() {
        return popup;
    }
}
