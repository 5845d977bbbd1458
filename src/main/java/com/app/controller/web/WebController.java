package com.app.controller.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.app.bridge.JsCallback;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.Navigator;
import com.app.controller.PageController;
import com.app.controller.WebHandler;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.download.DownloadTask;
import com.app.model.RuntimeData;
import com.app.model.LocationManager;
import com.app.model.ShareForm;
import com.app.model.page.ActivityParams;
import com.app.model.page.PaymentInfo;
import com.app.model.page.TabBarForm;
import com.app.model.page.WebForm;
import com.app.model.protocol.ClientThemesP;
import com.app.util.AppPaths;
import com.app.util.FileUtils;
import com.app.util.Logger;
import com.app.util.SystemUtil;
import com.app.widget.DownloadDialog;
import com.app.widget.ProgressView;
import com.common.json.JsonData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class WebController implements WebHandler {

	/**
	 * Created by the first download that asks for progress and reused by later ones. It stays null
	 * until such a download starts.
	 */
	private DownloadDialog progressDialog = null;
	/**
	 * Message codes for the handler: an update message moves progress onto the dialog, and a
	 * success message installs the downloaded file.
	 */
	private final int MSG_DOWNLOAD_UPDATE = 1;
	private final int MSG_DOWNLOAD_SUCCESS  = 2;

	protected PageController controller = null;
	public WebController(){
		// The controller is read from the AppController singleton once, at construction. All page
		// and activity calls in this class reuse it.
		this.controller = AppController.getInstance();
	}
	@Override
	public void startDownload(String url, String name, String mediaType, boolean autoInstall) {
		DownloadTask t = new DownloadTask();
		t.setUrl(url);
		t.setFileName(name);
		t.setContentType(mediaType);
		t.setAutoInstall(autoInstall);
		// Downloads started here always show progress and use the listener built in
		// startDownloadTask.
		t.setShowProgress(true);
		startDownloadTask(t);
	}

	@Override
	@JavascriptInterface
	public void onPageEvent(String eventName) {

	}

	@Override
	@JavascriptInterface
	public boolean handleUrl(String url) {
		// True means the URL was handled natively and the web view should not load it. An
		// exception thrown inside a branch returns the value held before that branch set the flag,
		// which is false.
		boolean stopHandler = false;
		try {
			Logger.info("nolan", "拦截处理url:" + url);
			// Phone, mail and map URIs are handed to the system through startIntent, which adds
			// the new-task and single-top flags.
			if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:")) {
				startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				stopHandler = true;
			} else if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RuntimeData.getInstance().getCurrentActivity().startActivity(intent);
				stopHandler = true;
			} else {
				Uri uri = Uri.parse(url);
				String payType = uri.getQueryParameter("payment_type");
				String actionType = uri.getQueryParameter("action_type");
				String orderIds = uri.getQueryParameter("order_id");

				String uid = uri.getQueryParameter("uid");
				Logger.verbose("XX", "shouldOverrideUrlLoading:" + url);
				Logger.info("nolan", "payType:" + payType);
				// A payment_type parameter takes priority over action_type. Example:
				// payment_type=card_balance&order_id=7 ends in balance, so openBalancePayment
				// receives a PaymentInfo of type card_balance with order 7. The other two-name
				// groups map both accepted names onto one fixed type. A type that matches nothing
				// leaves the result false.
				if (!TextUtils.isEmpty(payType)) {
					if (payType.equals("alipay_wap") || payType.equals("alipay_sdk")) {
						PaymentInfo paymentInfo = new PaymentInfo(url, "alipay_sdk", orderIds, 0);
						Logger.info("nolan", "111 开启支付");
						this.openAlipayPayment(paymentInfo); // 开启支付
						stopHandler = true;

					} else if (payType.equals("alipay_acquire")) {
						this.openAlipayAcquire(new PaymentInfo(url, "alipay_acquire", orderIds, 0)); // 开启支付
						stopHandler = true;

					} else if (payType.equals("weixin") || payType.equals("weixin_sdk")) {
						this.openWeixinPayment(new PaymentInfo(url, "weixin_sdk", orderIds, 0)); // 开启支付
						stopHandler = true;

					} else if (payType.endsWith("balance")) {
						this.openBalancePayment(new PaymentInfo(url, payType, orderIds, 0)); // 开启支付
						stopHandler = true;

					}
				} else if (actionType != null && actionType.equals("download")) {
					// Downloads start only when the URL host equals the configured host. Any other
					// host is still reported as handled, so the page does not navigate.
					if (!RuntimeData.getInstance().getHost().equals(uri.getHost())) {
						return true; // 只下载安装本站的文件
					}
					DownloadTask downTask = new DownloadTask();
					downTask.setUrl(url);
					downTask.setFileName("");
					downTask.setAutoInstall(true);
					downTask.setShowProgress(true);
					// This path goes through AppController rather than startDownloadTask, so this
					// class's progress listener is not attached. The URL is always reported as
					// handled.
					AppController.getInstance().startDownload(downTask);
					return true;
				} else if (actionType != null && actionType.equals("back_app")) {
					// back_app closes the current activity.
					RuntimeData.getInstance().getCurrentActivity().finish();
					stopHandler = true;
				} else {
					if (actionType != null) {
						// Any other action_type goes to handleAction, which returns false unless a
						// subclass overrides it. With no action_type, the customer messages page
						// is blocked while the user is logged out.
						stopHandler = this.handleAction(actionType, uid);
					} else if (url.contains("customer_messages/index") && !RuntimeData.getInstance().isLoggedIn()) {
						stopHandler = true;
					} else {
						stopHandler = false;
					}
				}

				Logger.info("nolan", "没有拦截");

			}

		} catch (Exception e) {
			if (Logger.DEBUG) {
				e.printStackTrace();
			}
		}
		return stopHandler;

	}

	/**
	 * Each payment hook returns false here, and subclasses override them. handleUrl ignores the
	 * returned value and treats the URL as handled either way.
	 */
	public boolean openAlipayPayment(PaymentInfo paymentInfo) {
		return false;
	}

	public boolean openAlipayAcquire(PaymentInfo paymentInfo) {
		return false;
	}

	public boolean openWeixinPayment(PaymentInfo paymentInfo) {
		return false;
	}

	public boolean openBalancePayment(PaymentInfo paymentInfo) {
		return false;
	}

	@Override
	@JavascriptInterface
	public boolean isPaymentSuccessUrl(String url) {
		// A URL counts as a payment success page when it contains payments/success or the fixed
		// host string below. Null or empty URLs never count.
		boolean isPaymentSuccessUrl = false;
		if (!TextUtils.isEmpty(url)) {
			if (url.indexOf("payments/success") > -1) {
				isPaymentSuccessUrl = true;
			}

			if (url.contains("mcashier.95516.com")) {
				isPaymentSuccessUrl = true;
			}
		}
		return isPaymentSuccessUrl;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this controller.
	 * Download callbacks post here so the dialog and installation run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNLOAD_UPDATE:
				if (msg.obj != null) {
					DownloadTask task = (DownloadTask) msg.obj;
					progressDialog.update(task);

				}
				break;

			case MSG_DOWNLOAD_SUCCESS:
				if (msg.obj != null) {
					DownloadTask task = (DownloadTask) msg.obj;
					// The installer receives the finished task's saved file path and uses the
					// application context.
					SystemUtil.installApk(RuntimeData.getInstance().getContext(), task.getFilePath());
				}
				break;
			}
		}
	};

	private void startDownloadTask(final DownloadTask task) {
		DownloadManager.getInstance().addTask(task, new DownloadListener() {

			@Override
			public void onDownloadStart(DownloadTask result) {

				// Only the first progress-showing download creates the dialog, and later downloads
				// share it.
				if (result.isShowProgress() && progressDialog == null) {
					progressDialog = new DownloadDialog(RuntimeData.getInstance().getContext(), 0, -1);
				}
			}

			@Override
			public void onDownloadUpdated(DownloadTask result) {
				if (Logger.DEBUG)
					Logger.info("update", result.getDownloadedBytes() + " " + result.getTotalBytes());
				if (result.isShowProgress()) {
					// Each progress tick sends a new message that carries the task itself. The
					// dialog therefore reads the task's counts at the moment the message is
					// handled.
					Message message = new Message();
					message.what = MSG_DOWNLOAD_UPDATE;
					message.obj = result;
					handler.sendMessage(message);
				}
			}

			@Override
			public void onDownloadPaused(DownloadTask result) {
			}

			@Override
			public void onDownloadResumed(DownloadTask result) {
			}

			@Override
			public void onDownloadSuccessed(DownloadTask result) {
				Logger.info("update", "download success");
				// Installation is queued only for auto-install tasks, and the message keeps the
				// task reference after removeTask.
				if (result.isAutoInstall()) {
					Message message = new Message();
					message.what = MSG_DOWNLOAD_SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				}
				DownloadManager.getInstance().removeTask(result);

			}

			@Override
			public void onDownloadCanceled(DownloadTask result) {
				if (result.isShowProgress()) {
					progressDialog.dismiss(result);
				}
				DownloadManager.getInstance().removeTask(result);
			}

			@Override
			public void onDownloadFailed(DownloadTask result) {
				// On failure the dialog is updated with the failed task first and then dismissed.
				// The null checks cover downloads that never created a dialog.
				if (result.isShowProgress() && progressDialog != null) {
					progressDialog.update(result);
				}
				DownloadManager.getInstance().removeTask(result);

				if (progressDialog != null) {
					progressDialog.dismiss(result);
				}

			}

		});
	}


	/**
	 * Collects the installed package names. If one of two specific browser packages is present,
	 * the intent targets that browser's activity explicitly, checked in the order written.
	 * Otherwise the intent simply views the URL and the system picks the handler.
	 */
	public void openInBrowser(String url) {
		Context context = RuntimeData.getInstance().getContext();
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>(packageInfos.size());
		for (PackageInfo p : packageInfos) {
			packageNames.add(p.packageName);
		}

		Uri urls = Uri.parse(url);
		Intent intents = new Intent(Intent.ACTION_VIEW, urls);
		if (packageNames.contains("com.UCMobile")) {
			intents.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
		} else if (packageNames.contains("com.tencent.mtt")) {
			intents.setClassName("com.tencent.mtt",
					getLaunchClassName(context, "com.tencent.mtt"));
		} else {
			intents.setData(urls);
		}

		startIntent(intents);
	}

	private String getLaunchClassName(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		// The class name is taken from the package's launcher intent component.
		Intent intent = pm.getLaunchIntentForPackage(pkgName);
		ComponentName componentName = intent.getComponent();
		String className = componentName.getClassName();
		return className;
	}




	/**
	 * 打开Activity
	 */
	public void openActivity(Class<? extends Activity> aClass) {
		openActivity(aClass, (ActivityParams) null, false);
	}

	public void openActivity(Class<? extends Activity> aClass,
			ActivityParams params) {
		openActivity(aClass, params, false);
	}

	/**
	 * All overloads end in controller.openActivity with -1 as the last argument. They default to
	 * not adding the activity to the stack.
	 */
	public void openActivity(Class<? extends Activity> aClass,
			ActivityParams params, boolean isAddStack) {
		controller.openActivity(aClass, params, isAddStack, -1);
	}



	/**
	 * 获取页面控制器
	 */
	protected PageController getController() {
		return controller;
	}

	private void startIntent(Intent intent) {
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		// Single-top reuses an instance that is already on top instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		RuntimeData.getInstance().getContext().startActivity(intent);
	}


	/**
	 * 处理action
	 */
	public boolean handleAction(String actionType, String uid) {
		return false;
	}

	@Override
	@JavascriptInterface
	public void openUrl(String url) {
		openUrl(url, null);
	}

	public void openUrl(String url, String name) {
		openWeex(url, name, null, null, false, false);
	}

	public void openWeex(String url, String name, String params, JsCallback callback, boolean isShare, boolean hasActionBar) {
		Logger.info("nolan", "openWeex:" + url + "  callback:" + callback);
		// A null or empty URL closes the current activity instead of opening anything.
		if (TextUtils.isEmpty(url)) {
			controller.getCurrentActivity().finish();
		} else {
			if (url.startsWith("tab://")) {
				String tempUrl = RuntimeData.getInstance().getNavigator().getTabUrl(url);
				if (!TextUtils.isEmpty(tempUrl)) {
					url = tempUrl;
				}
			}
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (getNavigator() != null) {
					getNavigator().open(url, name, isShare);
				}
			} else if (url.startsWith("apk://")) {
				url = url.replace("apk://", "http://");
				startDownload(url, "", "", false);
			} else if (url.startsWith("apks://")) {
				url = url.replace("apks://", "https://");
				startDownload(url, "", "", false);
			} else if (url.startsWith("browser://")) {
				url = resolveUrl(url);
				openInBrowser(url);
			} else if (url.startsWith("browsers://")) {
				url = resolveUrl(url);
				openInBrowser(url);
			} else if (url.startsWith("url://")) {
				url = resolveUrl(url);
				openUrlActivity(url, true);
			} else if (url.startsWith("urls://")) {
				url = resolveUrl(url);
				openUrlActivity(url, false);
			} else if (url.startsWith("app://")) {
				handleAppScheme(url, params, callback);
			} else if (url.startsWith("js://") || url.endsWith(".js")) {
				if (getNavigator() != null) {
					getNavigator().open(url, name, isShare);
				}
			} else if (url.startsWith("tabbar://")) {
				openTabBar(url);
			} else if (url.startsWith("task://")) {
				if(getNavigator()!=null){
					getNavigator().openTask(resolveUrl(url), name, true, true);
				}
			}else {
				startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
	}

	private String resolveUrl(String url) {
		String tempUrl="";
			if (url.startsWith("browser://")) {
			if (AppPaths.looksLikeDomain(url)) {
				tempUrl = url.replace("browser://", "http://");
			} else {
				String path = url.replace("browser://", "");
				tempUrl = getController().getServerUrl(path);
			}
		} else if (url.startsWith("browsers://")) {
			if (AppPaths.looksLikeDomain(url)) {
				tempUrl = url.replace("browsers://", "https://");
			} else {
				String path = url.replace("browsers://", "");
				tempUrl = getController().getServerUrl(path);
			}
		} else if (url.startsWith("url://")) {
			if (AppPaths.looksLikeDomain(url)) {
				tempUrl = url.replace("url://", "http://");
			} else {
				String path = url.replace("url://", "");
				tempUrl = getController().getServerUrl(path);
			}
		} else if (url.startsWith("urls://")) {
			if (AppPaths.looksLikeDomain(url)) {
				tempUrl = url.replace("urls://", "https://");
			} else {
				String path = url.replace("urls://", "");
				tempUrl = getController().getServerUrl(path);
			}
		} else if (url.startsWith("task://")) {
			tempUrl = url.replace("task://", "js://");
		}
		return tempUrl;
	}
	/**
	 * The first chain handles share, config, login and network status. The second chain is tested
	 * for every URL, including ones matched above, but its exact-equality cases never overlap with
	 * the first. Any exception, such as params that are not JSON or lack a required key, is logged
	 * and swallowed.
	 */
	public void handleAppScheme(String url, String params, JsCallback callback) {
		try {
			if (url.startsWith("app://share/")) {
				ShareForm share = new ShareForm();
				share.setSourceUrl(url);
				share.callback = callback;
				Logger.debug("nolan", "param:" + params);JSONObject shareJson = new JSONObject(params);
				// title, url and content are required keys in params, and icon is optional.
				share.title = shareJson.getString("app_share_title");
				share.url = shareJson.getString("app_share_url");
				share.content = shareJson.getString("app_share_content");
				if(shareJson.has("icon")){
					share.icon = shareJson.getString("icon");
				}
				share(share);

			} else if (url.startsWith("app://config/")) {
				refreshWeex(url, callback);
			} else if (url.startsWith("app://users/login_success")) {
				Logger.info("nolan", "登录成功:" + params);
				JSONObject subJson = new JSONObject(params);
				String user_id = subJson.getString("user_id");
				onLoginSuccess(user_id);
				// The user id is stored in RuntimeData only after onLoginSuccess returns.
				RuntimeData.getInstance().setUserId(user_id);
			} else if(url.equals("app://network/status")){
				JsonData eJSON = new JsonData();
				if (callback != null) {
					eJSON.put("status", RuntimeData.getInstance().networkConnected);
					callback.onResult(url, eJSON);
				}
			}

			if (url.equals("app://network/setting")) {
				SystemUtil.openNetworkSettings();
			} else if(url.equals("app://soft_versions/upgrade")){
				getController().checkUpdate(true);
			}else if (url.equals("app://theme/update")) {
				// Theme updates are checked only when the config is online. A stable version newer
				// than the installed versionCode triggers an app update check instead of a theme
				// load. For example, stable 12 against versionCode 11 runs checkUpdate(false).
				// Otherwise, a differing theme version triggers loadTheme.
				if (getController().getConfig().isOnline()) {
					JSONObject themeJson = new JSONObject(params);
					int android_stable_version = themeJson.getInt("android_stable_version");
					if (android_stable_version>RuntimeData.getInstance().getSettings().versionCode) {
						Boolean isRunning = (Boolean) getController().getTemp("checkUpdate_doing", false);// 防止新旧两次重复更新
						if (isRunning == null || !isRunning) {
							getController().putTemp("checkUpdate_doing", new Boolean(true));
							getController().checkUpdate(false);
						}
					} else {
						int tempThemeVersionId = themeJson.getInt("client_theme_version");
						// The stored theme version is a string and must parse as an integer. If it
						// does not, the exception ends this handler.
						if (tempThemeVersionId != Integer.parseInt(RuntimeData.getInstance().getThemeVersion())) {
							Boolean isRunning = (Boolean) getController().getTemp("getTheme_doing", false);// 防止新旧两次重复更新
							if (isRunning == null || !isRunning) {
								// getTheme_doing is removed when the theme callback finishes,
								// whether or not the load succeeded, which allows the next request
								// to run.
								getController().putTemp("getTheme_doing", new Boolean(true));
								loadTheme(true, new DataCallback() {

									@Override
									public void dataCallback(Object data) {
										onThemesLoaded((Boolean) data);
									};

									public void onThemesLoaded(Boolean isSuccess) {
										super.dataCallback(isSuccess);
										if (isSuccess) {
											refreshWeex((ActivityParams) null);
										}
										getController().removeTemp("getTheme_doing");
									}

								});
							}
						}
					}
				}
			} else if(url.equals("app://software/info")){
				if (callback != null) {
					JsonData eJSON = new JsonData();
					eJSON.put("version_code", SystemUtil.getVersionCode(getController().getContext()));
					eJSON.put("version_name", SystemUtil.getVersionName(getController().getContext()));
					eJSON.put("app_name", SystemUtil.getAppName(getController().getContext()));
					callback.onResult(url, eJSON);
				}
			}else if(url.equals("app://mob/event")){
				if (callback != null) {
					callback.onResult(url, null);
				}
			}
		} catch (Exception e) {
			Logger.debug("分享", e.toString());
		}
	}

	@Override
	public void updateSid(String sid, JsCallback callback) {
		Logger.error("nolan", "当前sid:" + RuntimeData.getInstance().getSid() + " 新的sid:" + sid);
		// The session is refreshed when the stored sid is missing or differs from the new one. A
		// null sid keeps the stored value but still triggers a refresh. Any callback always
		// receives status true, with the sid as its first argument.
		if (RuntimeData.getInstance().getSid() == null
				|| !RuntimeData.getInstance().getSid().equals(sid)) {
			if (sid != null) {
				RuntimeData.getInstance().setSid(sid);
			}
			refreshSession();
		}

		if (callback!=null) {
			JsonData eJSON = new JsonData();
			eJSON.put("status", true);
			Logger.debug("perry", eJSON.toJson());
			callback.onResult(sid, eJSON);
		}
	}

	public void setFlag(boolean value) {
		RuntimeData.getInstance().setFlag(value);
	}

	public void openUrlActivity(Class<? extends Activity> aClass,
			String pageUrl, boolean isParam) {
		Logger.info("nolan", "url:"+pageUrl);
		WebForm params = new WebForm();
		params.setShowTitleBar(true);
		String tempUrl = controller.buildPageUrl(pageUrl, isParam);
		// Common parameters are appended only when the built URL contains the app host. They are
		// joined with & if a query already exists and ? otherwise, so host/a?x=1 becomes
		// host/a?x=1& followed by the common parameters.
		if(tempUrl.indexOf(RuntimeData.getInstance().getHost())>-1){
			if(tempUrl.contains("?")){
				tempUrl = tempUrl+"&"+RuntimeData.getInstance().getCommonParams();
			}else{
				tempUrl = tempUrl+"?"+RuntimeData.getInstance().getCommonParams();
			}
		}
		if(getNavigator()!=null){
			// The web option from settings is copied only when a navigator exists and no current
			// activity is known.
			if(AppController.getInstance().getCurrentActivity()==null){
				params.webOption = RuntimeData.getInstance().getSettings().webOption;
			}
		}
		params.setUrl(tempUrl);
		params.setShowProgress(true);

		openActivity(aClass, params, false);
	}

	@Override
	@JavascriptInterface
	public void updateSid(String sid) {
		updateSid(sid,  (JsCallback) null);
	}

	@Override
	@JavascriptInterface
	public void updateSid(String sid, String callBack) {
		updateSid(sid,  (JsCallback) null);
	}

	@Override
	public Navigator getNavigator(){
		return RuntimeData.getInstance().getNavigator();
	}
	@Override
	@JavascriptInterface
	public void refreshSession() {
		// keepLogin runs only when both the token and the sid are non-empty.
		if (!TextUtils.isEmpty(RuntimeData.getInstance().getToken())
				&& !TextUtils.isEmpty(RuntimeData.getInstance().getSid())) {
			keepLogin();
		}
	}

	public void setDialogProgress(int progress, ProgressView progressView){
		if(progressView!=null){
			progressView.setProgress(progress);
		}
	}

	@Override
	public void loadTheme(final boolean needUnZip, final DataCallback<Boolean> callback) {
		// When the config is offline, nothing is downloaded and a callback, if present, gets true.
		// When it is online and the list has a non-empty file URL, the theme file is downloaded
		// into the themes directory. Otherwise the callback gets the list's error state, or true
		// when the list is null.
		loadThemeList(new DataCallback() {


			@Override
			public void dataCallback(Object data) {
				onThemeListLoaded((ClientThemesP) data);

			}

			public void onThemeListLoaded(ClientThemesP themes) {
				boolean isSuccess = true;
				Boolean isOnline = AppController.getInstance().getConfig().isOnline();
				if (!isOnline && callback!=null) {
					callback.dataCallback(Boolean.valueOf(true));
				}else {
					if (themes != null && themes.getClient_theme()!=null &&!TextUtils.isEmpty(themes.getClient_theme().getFile_url())) {
						if (isOnline&&themes.getClient_theme().getFile_url()!=null &&!themes.getClient_theme().getFile_url().isEmpty()) {
							FileUtils.downloadFile(Boolean.valueOf(needUnZip), themes.getClient_theme().getFile_url(), AppPaths.getThemesDir(), new FileUtils.DownloadCallback() {

								@Override
								public void onSuccess(String dir) {
									Logger.error("nolan", "success "+dir);
									// The theme version is saved as soon as the download succeeds,
									// before the archive cleanup or any restart.
									RuntimeData.getInstance().setThemeVersion(themes.getClient_theme().getVersion_code()+"");
									if (needUnZip) {
										// After unzipping, the archive named in settings is
										// deleted and any restart requested by settings follows.
										// With no callback, open pages are refreshed through the
										// broadcast instead.
										File themeFile = new File(dir,RuntimeData.getInstance().getSettings().themeFileName);
										if (themeFile.exists()) {
											themeFile.delete();
										}
										if((RuntimeData.getInstance().getSettings().needsRestart())){
											SystemUtil.restartApp();
										}
										if (callback!=null) {
											callbackOnMain(callback, true);
										}else{
											refreshWeex((ActivityParams) null);
										}
									} else if (callback!=null) {
										callbackOnMain(callback, true);
									}
								}

								@Override
								public void onError() {
									if (callback!=null) {
										callbackOnMain(callback, false);
									}
								}
							});
						}
					} else{
						if (themes!=null) {
							isSuccess = themes.isErrorNone();
						}
						if (callback!=null) {
							callback.dataCallback(Boolean.valueOf(isSuccess));
						}
					}
				}

			}
		});
	}
	/**
	 * 下载线程上的结果交给主线程回调
	 */
	private void callbackOnMain(final DataCallback<Boolean> callback, final boolean isSuccess) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.dataCallback(Boolean.valueOf(isSuccess));
			}
		});
	}

	public void openTabBar(String pageUrl) {
		TabBarForm params = new TabBarForm();
		String splitWeex = "tabbar://";
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("name", pageUrl);
		String paramsUrl = pageUrl.replace(splitWeex, "");
		String[] paramsList = paramsUrl.split("&");
		for (String param : paramsList) {
			String[] key_value = param.split("=");
			if (2 == key_value.length) {
				paramsMap.put(key_value[0], key_value[1]);
			}
		}
		params.setParams(paramsMap);
		if (controller.getConfig().splashActivityClass != null) {
			// The splash class always opens with the new-task and clear-task flags. It is added to
			// the stack only when the current activity is not the splash itself.
			if(controller.getCurrentActivity().getClass().getCanonicalName().equals(controller.getConfig().splashActivityClass.getCanonicalName())){
				controller.openActivity(controller.getConfig().splashActivityClass, params, false, Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}else{
				controller.openActivity(controller.getConfig().splashActivityClass, params, true, Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		}
	}
	public void refreshWeex(ActivityParams activityParams) {
		Intent intent = new Intent();
		// Sends a broadcast with this action through the controller.
		intent.setAction("action.weex.js.refresh");
		controller.sendBroadcast(intent, null);
	}

	@Override
	public void requestLocation(DataCallback<double[]> callback) {
		// A new LocationManager is created for each request and reports its result to the
		// callback.
		new LocationManager(RuntimeData.getInstance().getContext()).startLocation(callback);
	}



}
