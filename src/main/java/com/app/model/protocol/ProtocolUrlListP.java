/*
 * Response holding a string-to-string map of protocol page URLs.
 */
package com.app.model.protocol;

import java.util.Map;

/**
 * 协议地址列表
 */
public class ProtocolUrlListP extends GeneralResultP {
    public Map<String, String> protocol_urls;

    public Map<String, String> getProtocol_urls() {
        return protocol_urls;
    }
}
