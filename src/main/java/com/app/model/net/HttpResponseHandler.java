package com.app.model.net;

/**
 * 原始响应的处理(OkHttp回调)
 */
public abstract class HttpResponseHandler implements b.f {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] response);
}
