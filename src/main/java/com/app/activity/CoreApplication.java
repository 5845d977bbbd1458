/*
 * Keeps the running Application in a static field from onCreate on, so other code can reach it;
 * getApplication returns null before onCreate runs.
 */
package com.app.activity;

import android.app.Application;

public class CoreApplication extends Application {
	private static CoreApplication _instance;

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
	}

	/**
	 * 获取Application实例对象
	 *
	 * @return
	 */
	public static CoreApplication getApplication() {
		return _instance;
	}
}
