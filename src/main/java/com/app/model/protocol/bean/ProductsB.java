/*
 * One product with an id, a name, an icon URL and a page URL. It extends the response base because
 * getProductDetail returns it on its own.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.GeneralResultP;

/**
 * 产品
 */
public class ProductsB extends GeneralResultP {
    public String id;
    public String name;
    public String icon_url;
    public String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getUrl() {
        return url;
    }
}
