/*
 * Product list response that also carries unread_num, which is why getUnreadNum returns this type.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ProductsB;

import java.util.List;

/**
 * 产品列表, 也带未读消息数
 */
public class ProductsP extends GeneralResultP {
    public List<ProductsB> products;
    public int unread_num;

    public List<ProductsB> getProducts() {
        return products;
    }

    public int getUnread_num() {
        return unread_num;
    }
}
