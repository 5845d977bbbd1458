/*
 * An HTTP header stored as a name and value pair.
 */
package com.app.model.net;

/**
 * HTTP头
 */
public class Header extends NameValuePair {

    public Header(String name, String value) {
        super(name, value);
    }
}
