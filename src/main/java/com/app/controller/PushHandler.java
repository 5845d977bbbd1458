package com.app.controller;

/**
 * 推送消息处理
 */
public interface PushHandler {
}
