/*
 * Hosts a web page inside a CoreWidget and bridges it to the app's controllers. init records
 * options and registers a local broadcast receiver; initViews configures the CustomWebView from
 * the host's WebForm and exposes the presenter's function controller to page scripts; initData
 * loads the form's URL; initListeners installs the client classes below. Those clients route
 * navigation through the function controller, show native dialogs for JavaScript and location
 * prompts, feed upload requests to the host's picture picker, and report progress, titles and
 * errors to the WebWidgetView. onDestroy tears the web view down and nulls the shared references.
 */
package com.app.webwidget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.app.callback.DataView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.page.WebForm;
import com.app.presenter.BasePresenter;
import com.app.util.Logger;
import com.app.widget.CoreWidget;
import com.yuanfen.widget.webwidget.R;

import java.io.File;
import java.io.FileNotFoundException;

public class WebWidget extends CoreWidget {

    private ProgressBar progressBar = null;
    /**
     * Assigned in initViews and nulled by onDestroy; any method touching it before or after that
     * window throws NullPointerException.
     */
    protected CustomWebView webView = null;
    // 当前链接
    private String currUrl = "";

    /**
     * Set by setWidgetView; supplies the form and receives every page notification.
     */
    private WebWidgetView widgetView = null;
    /**
     * Created lazily by getPresenter; initViews and the clients read this field directly, so
     * getPresenter must have run before them.
     */
    private WebWidgetPresenter presenter = null;

    /**
     * Gates every progress bar update; set in init.
     */
    private boolean showProgress = false;

    /**
     * Name under which page scripts see the function controller; init replaces it only with a
     * non-empty value, and it only takes effect if init runs before initViews.
     */
    protected String jsInterfaceName = "JsCallback";
    // 加载广播
    private LoadReceiver loadReceiver = null;

    /**
     * One-shot flag: onPageFinished clears history once and resets it, so later pages keep their
     * history.
     */
    private boolean clearHistoryOnFinish = false;

    // 是否检测返回链接
    private boolean checkUrlOnBack = false;
    /**
     * Pending upload callbacks, the single-Uri form from openFileChooser and the array form from
     * onShowFileChooser; handlePicture answers and clears them.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackArray;

    public WebWidget(Context context) {
        super(context);
    }

    public WebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read from widgetView in initViews; drives caching, back-key checks, title display and the
     * first URL.
     */
    private WebForm form = null;

    /**
     * Registers loadReceiver for the local load action; onDestroy unregisters it.
     */
    public void init(DataView view, String jsInterfaceName, boolean showProgress) {
        this.showProgress = showProgress;
        if (!TextUtils.isEmpty(jsInterfaceName)) {
            this.jsInterfaceName = jsInterfaceName;
        }
        this.attachView(view);
        loadReceiver = new LoadReceiver();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.com.google.web.load");
        lbm.registerReceiver(loadReceiver, filter);
    }

    /**
     * Requires widgetView and presenter to be set already, since it reads the form and the
     * function controller first.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViews() {
        this.form = widgetView.getForm();
        inflateLayout(R.layout.web_widget);
        progressBar = (ProgressBar) findViewById(R.id.pgb_web_widget_load);
        webView = (CustomWebView) findViewById(R.id.cwebview_main);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setSoundEffectsEnabled(true);
        webView.setNetworkAvailable(true);
        // Page JavaScript reaches the function controller through window.<jsInterfaceName>.
        webView.addJavascriptInterface(presenter.getFunctionController(), this.jsInterfaceName);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes (8 MiB) of application cache, kept in the app's cache
        // directory.
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        ws.setAppCachePath(RuntimeData.getInstance().getContext().getCacheDir().getAbsolutePath());
        ws.setAppCacheEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setDisplayZoomControls(false);
        ws.setAllowFileAccess(true);
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(false);
        ws.setGeolocationEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // Without a form, default caching is kept and checkUrlOnBack stays false.
        if (form != null) {
            if (!form.isCache()) {
                ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            if (form.isClearCache()) {
                // Runs before any page is loaded, so the first load starts from an emptied cache
                // directory.
                clearCache(getContext());
            }
            checkUrlOnBack = form.isCheckBack();
        }
        // On API 21 and above, HTTPS pages may not load HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    @Override
    public void setWidgetView(DataView view) {
        // The host view must implement WebWidgetView or this cast throws ClassCastException.
        widgetView = (WebWidgetView) view;
    }

    @Override
    protected void initData() {
        // Needs webView from initViews. The title is set only when non-empty; with no form or an
        // empty URL nothing loads and the host is told to finish.
        if (form != null && !TextUtils.isEmpty(form.getUrl())) {
            if (!TextUtils.isEmpty(form.getTitle())) {
                this.widgetView.title(form.getTitle());
            }
            webView.loadUrl(form.getUrl());
        } else {
            this.widgetView.onFinish();
        }
    }

    @Override
    protected void initListeners() {
        // The handlers below only take effect once installed here; until then WebView uses its
        // defaults.
        webView.setWebChromeClient(new NativeWebChromeClient());
        webView.setWebViewClient(new NativeWebViewClient());
        webView.setDownloadListener(new DownloadHandler());
    }

    @Override
    public BasePresenter getPresenter() {
        // Returns the same instance on every call, creating it on first use.
        if (presenter == null) {
            presenter = new WebWidgetPresenter();
        }
        return presenter;
    }

    /**
     * Tracks navigation: records currUrl, toggles the progress bar, lets the function controller
     * intercept URLs and see finished pages, and reports load errors to the view.
     */
    private class NativeWebViewClient extends WebViewClient {

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (Logger.DEBUG) {
                Logger.d("NativeWebViewClient onFormResubmission", "");
            }
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Logging is debug-only; the view hears of the error either way.
            if (Logger.DEBUG) {
                System.err.println("<<<<<<<<onReceivedError>>>>>> ");
                System.out.println("errorCode= " + errorCode);
                System.out.println("description= " + description);
                System.out.println("failingUrl= " + failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
            widgetView.webError();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Progress bar is hidden here only when showProgress is set, mirroring onPageStarted.
            if (showProgress && progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (clearHistoryOnFinish) {
                webView.clearHistory();
                clearHistoryOnFinish = false;
            }
            // The function controller sees each finished URL before the host view does.
            presenter.getFunctionController().onPageEvent(url);
            widgetView.onPageFinish(view);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error aborts the load; nothing is shown to the user or reported to
            // the view.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Recorded even when the URL is intercepted, so currUrl can name a URL the WebView
            // never loads.
            currUrl = url;
            // true stops the WebView from loading the URL; otherwise super returns the default,
            // loading it in this view.
            if (presenter.getFunctionController().handleUrl(url)) {
                // 拦截
                Logger.e("XX", "拦截请求: " + url);
                return true;
            } else {
                // 不拦截
                Logger.i("XX", "不拦截请求: " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown only when showProgress is set; onPageFinished hides it again.
            if (showProgress && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            Logger.i("XX", "请求: " + url);
            currUrl = url;
        }
    }

    /**
     * Replaces browser UI: native dialogs for alert, confirm, prompt and location requests, file
     * choosing through the host's picker, and progress and title updates.
     */
    private class NativeWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (Logger.DEBUG) {
                Logger.i("console",
                        consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            }
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * The dialog cannot be dismissed without a choice; invoke's third argument false means the
         * decision is not remembered, so each request asks again.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            Logger.i("kestrel", "获得经纬度" + origin);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // 由用户决定是否允许网页获取位置
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(origin + " 请求获取您的位置").setCancelable(false);
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.create().show();
        }

        /**
         * Not one of the public WebChromeClient overrides; stores the single-Uri callback and
         * opens the same picker as onShowFileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            openFilePicker();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            openFilePicker();
        }

        /**
         * Returning true tells WebView this client will answer filePathCallback; handlePicture
         * later does so with the picked image or null.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileCallbackArray = filePathCallback;
            openFilePicker();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 as the page loads.
            if (showProgress && progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (form != null && form.isShowWebTitle()) {
                if (title.startsWith("http")) {
                    widgetView.title("正在加载...");
                } else {
                    widgetView.title(title);
                }
            }
        }

        /**
         * The JS result is confirmed right after the dialog shows, so the script resumes without
         * waiting for OK; the key listener swallows every key, back included, and the dialog is
         * not cancelable. Exceptions are logged in debug only, and true is still returned, so
         * WebView shows no alert of its own.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message).setPositiveButton("确定", null);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (Logger.DEBUG) {
                            Logger.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                        }
                        return true;
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

                result.confirm();
            } catch (Exception e) {
                if (Logger.DEBUG) {
                    Logger.d(getClass().getName(), e.getMessage());
                }
            }
            return true;
        }

        /**
         * OK confirms, and Cancel or any dismissal cancels, so the script's confirm() gets true or
         * false; keys are swallowed, so back cannot dismiss it.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (Logger.DEBUG) {
                        Logger.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                    }
                    return true;
                }
            });
            builder.create().show();
            return true;
        }

        /**
         * OK returns the edited text, prefilled with defaultValue, to prompt(); the neutral Cancel
         * button cancels; all keys are swallowed.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message);
            final EditText input = new EditText(view.getContext());
            input.setSingleLine();
            input.setText(defaultValue);
            builder.setView(input);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(input.getText().toString());
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (Logger.DEBUG) {
                        Logger.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                    }
                    return true;
                }
            });
            builder.create().show();
            return true;
        }

    }

    /**
     * 把获取到的图片交给网页的文件回调
     */
    private void handlePicture(String imagePath) {
        // Does nothing when no upload is pending. The image file is inserted into MediaStore and
        // the resulting content URI handed to the page; the array callback is answered first when
        // both are pending.
        if (fileCallback != null || fileCallbackArray != null) {
            Uri result = null;
            if (imagePath != null) {
                try {
                    // insertImage can return null or throw FileNotFoundException; either way
                    // result stays null and the page is answered with null below.
                    String insertedUrl = MediaStore.Images.Media.insertImage(RuntimeData.getInstance().getContext().getContentResolver(), imagePath, null, null);
                    if (insertedUrl != null) {
                        result = Uri.parse(insertedUrl);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    // Each answered callback is nulled, so a later pick cannot answer it a second
                    // time.
                    if (fileCallbackArray != null) {
                        Uri[] results = {result};
                        fileCallbackArray.onReceiveValue(results);
                        fileCallbackArray = null;
                    } else {
                        fileCallback.onReceiveValue(result);
                        fileCallback = null;
                    }
                    return;
                }
            }

            // A null path, failed insert or null URI still answers the pending callback with null,
            // so the page sees a cancelled pick and can ask again.
            if (fileCallbackArray != null) {
                fileCallbackArray.onReceiveValue(null);
                fileCallbackArray = null;
            } else {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    /**
     * Class handle download
     */
    private class DownloadHandler implements DownloadListener {

        /**
         * Only url and contentDisposition reach the function controller; user agent, mimetype and
         * length are just logged in debug.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (Logger.DEBUG) {
                System.out.println("url= " + url);
                System.out.println("userAgent= " + userAgent);
                System.out.println("contentDisposition= " + contentDisposition);
                System.out.println("mimetype= " + mimetype);
                System.out.println("contentLength= " + contentLength);
            }
            presenter.getFunctionController().startDownload(url, contentDisposition, "", true);
        }
    }

    // 处理按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when back is pressed with history, checkUrlOnBack is set, currUrl is
        // not a payment-success URL and sdk_result is not success; then it steps back. Example:
        // checkUrlOnBack true, currUrl not matching, no sdk_result gives goBack and true. With
        // checkUrlOnBack false the result stays false and no goBack happens.
        boolean result = false;
        Logger.i("kestrel", "onKeyDown canGoBack:" + webView.canGoBack());
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.i("kestrel", "checkBack:" + checkUrlOnBack + " 当前url:" + currUrl);
            if (checkUrlOnBack) {
                result = !presenter.getController().getFunctionController().isPaymentSuccessUrl(currUrl);
                Logger.i("kestrel", "3333 result:" + result);
            }
            // A stored sdk_result of success overrides the URL check and blocks going back.
            String success = (String) presenter.getController().getTemp("sdk_result", true);
            if (!TextUtils.isEmpty(success) && success.equals("success")) {
                result = false;
                Logger.i("kestrel", "1222 result:" + result);
            }
            Logger.i("kestrel", "11 result:" + result);
            if (result) {
                // 返回上一个链接
                webView.goBack();
            }
            // 2 means back was pressed while history existed, sent whether or not goBack ran; 1
            // covers any other key or no history.
            widgetView.onWebViewStatus(2);
        } else {
            widgetView.onWebViewStatus(1);
        }

        return result;
    }

    public void loadUrl(String url) {
        // Null or empty URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        webView.reload();
    }

    /**
     * 选择图片
     */
    public void openFilePicker() {
        // Delegates picking to the host view; the callback's object must be a String path or null,
        // else the cast throws, and handlePicture turns it into the upload answer.
        widgetView.getPicture(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                String url = (String) object;
                super.dataCallback(url);
                handlePicture(url);
            }

        });

    }

    /**
     * 清除缓存
     */
    public void clearCache(Context context) {
        // The cutoff is the current time, so nearly every file and emptied subfolder under the
        // cache directory is removed; the directory itself stays.
        deleteExpiredFiles(context.getCacheDir(), System.currentTimeMillis());
    }

    /**
     * Depth-first: a subdirectory's contents go first so the same time check can then delete the
     * emptied directory. Example: cache/a/b.txt, both older than the cutoff, deletes b.txt (1),
     * then a (2), returning 2. A directory still holding files fails to delete and is not counted.
     */
    private int deleteExpiredFiles(File cacheDir, long expiredTime) {
        int deletedFiles = 0;
        if (cacheDir != null && cacheDir.isDirectory()) {
            try {
                // If listFiles returns null, the exception is caught and only ends the scan of
                // this directory.
                for (File child : cacheDir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += deleteExpiredFiles(child, expiredTime);
                    }

                    if (child.lastModified() < expiredTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在destroy之前 如果webview是某个viewgroup的子元素 将它从ViewGroup中移除它

        removeAllViews();
        // Children are removed and the web view destroyed before references are nulled; afterwards
        // any call reaching webView, widgetView or presenter throws NullPointerException.
        webView.removeAllViews();
        webView.destroy();
        // Skips unregistering when init never ran.
        if (loadReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadReceiver);
        form = null;
        progressBar = null;
        webView = null;
        widgetView = null;
        presenter = null;
    }

    /**
     * Latest URL seen by onPageStarted or shouldOverrideUrlLoading; empty before any load.
     */
    public String getCurrUrl() {
        return currUrl;
    }

    /**
     * Lets other components steer this widget by local broadcast: a parsed form with an empty URL
     * reloads the current page, otherwise its URL is loaded; a null form is ignored.
     */
    private class LoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.com.google.web.load")) {
                WebForm webForm = AppController.getInstance().parseParam(intent);
                if (webForm != null) {
                    if (TextUtils.isEmpty(webForm.getUrl())) {
                        reload();
                    } else {
                        loadUrl(webForm.getUrl());
                    }
                }
            }
        }
    }
}
