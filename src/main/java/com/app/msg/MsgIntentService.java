package com.app.msg;

import com.igexin.sdk.GTIntentService;

/**
 * 个推消息服务
 */
public class MsgIntentService extends GTIntentService {
}
