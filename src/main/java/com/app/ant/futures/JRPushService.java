/*
 * Push service class that JRApplication registers as pushServiceClass; it adds nothing to
 * MsgIntentService.
 */
package com.app.ant.futures;

import com.app.msg.MsgIntentService;

public class JRPushService extends MsgIntentService {
}
