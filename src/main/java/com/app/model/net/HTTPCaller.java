/*
 * Wraps OkHttp for API calls. get and post append the common query parameters from RuntimeData,
 * run asynchronously, parse a 2xx body with fastjson into the requested class and post the result
 * to the main thread. A non-2xx status or a parse error also ends as null, not only a network
 * failure, so callers treat null as having no data. The raw get variant skips parameters and
 * parsing and hands the OkHttp callback straight to an HttpResponseHandler.
 */
package com.app.model.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.util.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP请求: 带公共参数, 返回的JSON解析成指定的类, 在主线程回调; 网络失败时回调null
 */
public class HTTPCaller {
    private static HTTPCaller instance = null;
    /**
     * One client reused for every parsed get and post, so they share its connection pool and
     * dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    // 原始数据下载用自己的client, cancelAll不取消它们
    private final OkHttpClient rawClient = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HTTPCaller Instance() {
        if (instance == null) {
            instance = new HTTPCaller();
        }
        return instance;
    }

    public <T> void get(Class<T> clazz, String url, DataCallback<T> callback) {
        request(clazz, new Request.Builder().url(withCommonParams(url)).build(), callback);
    }

    public <T> void post(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair p : params) {
                // A null value is sent as an empty field rather than left out, so the server still
                // receives the name.
                body.add(p.getName(), p.getValue() == null ? "" : p.getValue());
            }
        }
        request(clazz, new Request.Builder().url(withCommonParams(url)).post(body.build()).build(), callback);
    }

    /**
     * 下载原始数据, 交给handler处理
     */
    public void get(String url, Header[] headers, HttpResponseHandler responseHandler) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        // Headers are added, not set, so a repeated name is sent more than once. No common
        // parameters are appended, and the handler is called on an OkHttp thread, not the main
        // thread.
        rawClient.newCall(builder.build()).enqueue(responseHandler);
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private String withCommonParams(String url) {
        // The separator depends on whether a query already exists: "a/b" becomes "a/b?sid=..." and
        // "a/b?x=1" becomes "a/b?x=1&sid=...".
        return url + (url.contains("?") ? "&" : "?") + RuntimeData.getInstance().getCommonParams();
    }

    private <T> void request(final Class<T> clazz, Request request, final DataCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancelled calls both land here; they are logged and then
                // reported as null.
                Logger.d("HTTPCaller", call.request().url() + " " + e);
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                try {
                    // A non-2xx status leaves result null without reading the body.
                    if (response.isSuccessful()) {
                        result = JSON.parseObject(response.body().string(), clazz);
                    }
                } catch (Exception e) {
                    Logger.d("HTTPCaller", call.request().url() + " " + e);
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // throws.
                    response.close();
                }
                // Reached on every path, so each response delivers exactly one result, null when
                // reading or parsing failed.
                deliver(callback, result);
            }
        });
    }

    private <T> void deliver(final DataCallback<T> callback, final T result) {
        // With a null callback the request runs but its result is discarded.
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.dataCallback(result);
                }
            });
        }
    }
}
