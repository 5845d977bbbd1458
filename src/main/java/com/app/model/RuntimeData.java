/*
 * Process-wide state shared by the controllers and network code: base URL and common request
 * parameters, session id and token, login flag, current activity and protocol URLs sent by the
 * server. Some values live only in memory, while the sid, login flag, first-launch state, selected
 * index and theme version are written straight to PreferenceStore. init(Context, AppConfig) must
 * run before getApiUrl, getHost or getCommonParams, which all read config.
 */
package com.app.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.Navigator;
import com.app.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时的应用数据(会话、登录状态、当前页面等), 唯一实例即AppInfo
 */
public class RuntimeData {
	public boolean unzipping = false;
	public boolean loadingEnabled = true;
	public boolean networkConnected = true;
	public boolean isInit = false;
	public String scheme = "";
	private Context context = null;
	private AppConfig config = null;
	private Activity currentActivity = null;
	private final UrlStorage urlStorage = new UrlStorage();
	private String sid = "";
	private String token = null;
	private String userId = null;
	private String version = "0";
	private boolean sessionReady = false;
	private boolean flag = false;
	private double[] location = null;

	/**
	 * Returns the AppInfo singleton, so RuntimeData and AppInfo share one instance and its state.
	 */
	public static RuntimeData getInstance() {
		return AppInfo.getInstance();
	}

	public void init(Context context, AppConfig c) {
		this.context = context;
		this.config = c;
		// The base URL is derived from the config's encoded host, with surrounding whitespace
		// trimmed, and image URLs use the same value.
		c.baseUrl = new String(Base64.decode(c.encodedHost, Base64.DEFAULT)).trim();
		c.imageUrl = c.baseUrl;
		init();
	}

	/**
	 * 读取保存的状态
	 */
	public void init() {
		// The in-memory sid is restored from preferences, or empty when none was saved.
		// firstLaunch stays true until setLaunched(true) has been stored once.
		sid = PreferenceStore.getInstance().getString("sid", "");
		config.firstLaunch = !PreferenceStore.getInstance().getBoolean("launched", false);
		AppController.getInstance().setStartState(true);
	}

	public Context getContext() {
		return context;
	}

	public AppConfig getConfig() {
		return config;
	}

	public AppConfig getSettings() {
		return config;
	}

	public AppConfig getServerConfig() {
		return config;
	}

	public AppConfig getDownloadInfo() {
		return config;
	}

	public Navigator getNavigator() {
		return config.navigator;
	}

	public String getApiUrl(String path) {
		// Adds the slash a path lacks, so "api/x" and "/api/x" both give baseUrl + "/api/x".
		return config.baseUrl + (path.startsWith("/") ? path : "/" + path);
	}

	public String getHost() {
		return Uri.parse(config.baseUrl).getHost();
	}

	/**
	 * 每个请求都带的公共参数
	 */
	public String getCommonParams() {
		// The sid is URL-encoded so characters such as & or = cannot break the query string.
		return "sid=" + Uri.encode(sid) + "&version_code=" + config.versionCode;
	}

	public void registerActivity(Activity activity) {
		// The most recently attached activity becomes current and is also added to ActivityStack.
		currentActivity = activity;
		ActivityStack.getInstance().addActivity(activity);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
		// Written through at once, so the next init can restore the session after a restart.
		PreferenceStore.getInstance().putString("sid", sid);
	}

	public String getToken() {
		return token;
	}

	public void saveSession(String sid, String token) {
		setSid(sid);
		// Only the sid is persisted; the token lives in memory and is null again after a restart.
		this.token = token;
	}

	public void checkNetwork(boolean showTip, DataCallback<Boolean> callback) {
		networkConnected = AppController.getInstance().isNetworkAvailable();
		// The result is cached in networkConnected and passed to the callback synchronously,
		// before this method returns.
		callback.dataCallback(networkConnected);
	}

	public void setSessionReady(boolean sessionReady) {
		this.sessionReady = sessionReady;
	}

	public boolean isLoggedIn() {
		// Read from preferences on each call, so a change from any component shows at once; false
		// when never set.
		return PreferenceStore.getInstance().getBoolean("login", false);
	}

	public void setLogin(boolean login) {
		PreferenceStore.getInstance().putBoolean("login", login);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isFirstLaunch() {
		return config.firstLaunch;
	}

	public void setLaunched(boolean launched) {
		// Keeps the in-memory flag and the stored value in step: setLaunched(true) makes
		// isFirstLaunch false now and after the next init.
		config.firstLaunch = !launched;
		PreferenceStore.getInstance().putBoolean("launched", launched);
	}

	public int getSelectedIndex() {
		return PreferenceStore.getInstance().getInt("selected_index", 0);
	}

	public void setSelectedIndex(int index) {
		PreferenceStore.getInstance().putInt("selected_index", index);
	}

	public String getThemeVersion() {
		return PreferenceStore.getInstance().getString("theme_version", "0");
	}

	public void setThemeVersion(String themeVersion) {
		PreferenceStore.getInstance().putString("theme_version", themeVersion);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 是否使用网页包模板
	 */
	public boolean hasTemplate() {
		return config.isValid();
	}

	public UrlStorage getUrlStorage() {
		return urlStorage;
	}

	public void setLocation(double[] location) {
		this.location = location;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 服务器下发的协议地址
	 */
	public static class UrlStorage {
		private final Map<String, String> urls = new HashMap<>();

		/**
		 * Merges into the stored URLs instead of replacing them: names in the new map overwrite
		 * earlier entries, other entries stay, and a null map is ignored.
		 */
		public void save(Map<String, String> protocolUrls) {
			if (protocolUrls != null) {
				urls.putAll(protocolUrls);
			}
		}

		public String get(String name) {
			return urls.get(name);
		}
	}
}
