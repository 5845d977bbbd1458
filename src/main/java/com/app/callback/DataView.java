/*
 * Loading-state callbacks that every view here extends: start, finish, failure, no network.
 */
package com.app.callback;

/**
 * 数据请求的视图
 */
public interface DataView {

    void startRequestData();

    void requestDataFinish();

    void requestDataFail(String error);

    void netUnable();

    void netUnablePrompt();
}
