/*
 * Collects key-value pairs in a fastjson JSONObject and serializes them as one JSON string.
 */
package com.common.json;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON数据
 */
public class JsonData {
    private final JSONObject json = new JSONObject();

    public void put(String key, Object value) {
        json.put(key, value);
    }

    public String toJson() {
        return json.toJSONString();
    }
}
