/*
 * Lazily created singleton extension of RuntimeData that adds an integer state, starting at 0.
 */
package com.app.model;

import android.content.Context;

public class AppInfo extends RuntimeData {
	private static AppInfo instance = null;
	private int state = 0;
	private boolean running = true;
	
	public static AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}
	
	@Override
	public void init(Context context, AppConfig c) {
		// Adds nothing beyond the RuntimeData initialisation with the given context and config.
		super.init(context, c);
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
}
