/*
 * Callback that receives a string result together with a ResultError.
 */
package com.app.callback2;

import com.common.data.ResultError;

public interface ResultCallback {
	public void onResult(String result, ResultError error);
}
