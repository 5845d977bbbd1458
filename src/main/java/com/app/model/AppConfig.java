/*
 * Holds the app's startup settings as mostly public mutable fields that callers fill in after
 * construction. The constructor reads the installed version code and name from the given
 * Application. The few methods derive flags from the fields: the effective debug state, the global
 * log switch, and whether the web package or hybrid URL has been set.
 */
package com.app.model;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.pm.ApplicationInfo;

import android.text.TextUtils;

import com.app.controller.Navigator;
import com.app.controller.PushHandler;
import com.app.util.Logger;
import com.app.util.SystemUtil;
import com.igexin.sdk.GTIntentService;

public class AppConfig {
	public String channelId = "";
	
	public String appId = "";
	
	public String secret = "";
	
	public Class<?> mainActivityClass = null;
	
	public Class<? extends Service> serviceClass = null;
	
	public Class<? extends GTIntentService> pushServiceClass = null;
	
	public String pushTitle = "";
	
	public int pushIcon = -1;
	
	public String pushChannel = "";
	
	public String pushSecret = "";
	
	public String pushAppKey = "";
	
	public Class<? extends Activity> loginActivityClass = null;
	
	public Class<? extends Activity> homeActivityClass = null;
	
	public Class<? extends Activity> splashActivityClass = null;
	
	public int logLevel = 1;
	
	public int minVersion = -1;
	
	public int maxVersion = -1;
	
	public boolean enabled = false;
	
	public PushHandler pushHandler = null;
	
	public String cacheDir = "";
	
	public boolean useHttps = false;
	
	public String baseUrl = "";
	
	public String imageUrl = "";
	
	public String serverUrl;
	
	public int versionCode = 0;
	
	public String versionName = "";
	
	public String deviceToken;
	
	private boolean debuggable = false;
	
	private Application application = null;
	
	private boolean crashReportEnabled = true;
	
	public String userAgent = "";
	
	public String language = "";
	
	public boolean firstLaunch = false;
	
	public boolean debugMode = false;

	// 服务器地址(Base64)
	public String encodedHost = "";

	// 网页包地址, 为空时不使用网页包
	public String webDistUrl = "";

	public String hybridUrl = "";

	public String loginPlatforms = "";

	public String analyticsKey = "";

	public int retryCount = 0;

	public Navigator navigator = null;

	// 主题包文件名
	public String themeFileName = "theme.zip";

	public String webOption = null;

	// 下载任务分组
	public String groupId = null;

	public String themeColor = "";
	
	public AppConfig(Application application) {
		this.application = application;
		// The application must be non-null here, since its context supplies versionCode and
		// versionName.
		this.versionCode = SystemUtil.getVersionCode(this.application.getApplicationContext());
		this.versionName = SystemUtil.getVersionName(this.application.getApplicationContext());
	}

	public boolean getEnabled() {
		return enabled;
	}
	
	public boolean getDebuggable() {
		return debuggable;
	}
	
	public void setDebuggable(boolean debuggable) {
		this.debuggable = debuggable;
		// A request to disable always sticks. A request to enable is kept only if the installed
		// app carries the debuggable flag, and stays as requested when no application is set or
		// the lookup throws.
		if (this.application != null && this.debuggable) {
			try {
				// only stays on when the installed app is marked debuggable
				this.debuggable = (0 != (this.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			} catch (Exception e) {}
		}
	}
	
	public void setCrashReportEnabled(boolean crashReportEnabled) {
		this.crashReportEnabled = crashReportEnabled;
	}

	public boolean isCrashReportEnabled() {
		return this.crashReportEnabled;
	}

	public void setLogEnabled(boolean logEnabled) {
		// Writes Logger's static switch, so it affects all logging and is not stored in this
		// object.
		Logger.DEBUG = logEnabled;
	}

	public boolean isValid() {
		// Depends only on webDistUrl; isReady does the same for hybridUrl.
		return !TextUtils.isEmpty(webDistUrl);
	}

	public boolean isReady() {
		return !TextUtils.isEmpty(hybridUrl);
	}

	public boolean isOnline() {
		// The inverse of the final debuggable value, so an install without the debuggable flag
		// always counts as online.
		return !debuggable;
	}

	/**
	 * 主题更新后是否需要重启程序
	 */
	public boolean needsRestart() {
		return false;
	}

	public AppConfig getTheme() {
		// Returns this same object, so theme values come from these fields.
		return this;
	}

	public String getThemeColor() {
		return themeColor;
	}
}
