/*
 * Declares a single no-argument callback that returns nothing.
 */
package com.app.widget;

/** 网络状态切换回调接口 */
public interface NetCallback {
	void netCallback();
}
