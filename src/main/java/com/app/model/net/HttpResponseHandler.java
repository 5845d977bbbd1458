/*
 * Handler for raw responses that OkHttp calls back directly; subclasses add onSuccess, which takes
 * the status code, headers and body bytes.
 */
package com.app.model.net;

import okhttp3.Callback;

/**
 * 原始响应的处理(OkHttp回调)
 */
public abstract class HttpResponseHandler implements Callback {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] response);
}
