/*
 * Callback base with an empty default; callers override dataCallback to get results.
 */
package com.app.controller;

/**
 * 数据回调, 使用时重写dataCallback
 */
public class DataCallback<T> {

    public void dataCallback(T obj) {
    }
}
