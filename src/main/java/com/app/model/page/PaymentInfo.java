/*
 * Plain holder for a payment URL, pay type, order ids string and status code, all set by the
 * constructor.
 */
package com.app.model.page;

/**
 * 支付信息
 */
public class PaymentInfo {
    public String url;
    public String payType;
    public String orderIds;
    public int status;

    public PaymentInfo(String url, String payType, String orderIds, int status) {
        this.url = url;
        this.payType = payType;
        this.orderIds = orderIds;
        this.status = status;
    }
}
