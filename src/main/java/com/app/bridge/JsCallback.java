/*
 * Hands a result back to a page as a URL plus JSON data.
 */
package com.app.bridge;

import com.common.json.JsonData;

/**
 * 回传给网页的结果
 */
public interface JsCallback {

    void onResult(String url, JsonData data);
}
