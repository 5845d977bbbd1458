/*
 * Answer to createOrder: an order id and a URL, but only the URL has a getter.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.GeneralResultP;

/**
 * 订单
 */
public class OrdersB extends GeneralResultP {
    public String id;
    public String url;

    public String getUrl() {
        return url;
    }
}
