package com.app.ant.futures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.ApiServer;

/**
 * The phone of the tests and of the app session: boots the app under Robolectric, plays the part of Android's
 * activity manager (starts the activities and services the app starts, destroys what it finishes, resumes what is
 * under), and taps, types and reads the screen as a user would.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** intents for other apps (dialer, browser, installer, settings, share) */
    public final List<Intent> outside = new ArrayList<>();
    private Toast lastToast = null;
    private String baseUrl = null;

    public Phone() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions); // the user taps "allow"
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** starts a stand-in server on a free port and points the app at it */
    public ApiServer server() throws Exception {
        ApiServer server = new ApiServer(0);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getPort();
        pointAtServer();
        return server;
    }

    private void pointAtServer() {
        if (baseUrl != null) {
            RuntimeData.getInstance().getServerConfig().baseUrl = baseUrl;
            RuntimeData.getInstance().getServerConfig().imageUrl = baseUrl;
        }
    }

    /** the process ends and the user starts the app again (what is stored on the phone stays) */
    public Activity restart() throws Exception {
        close();
        app.onCreate();
        pointAtServer();
        return launch();
    }

    /** taps the app's icon */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, ri.activityInfo.name);
        return open(main);
    }

    /** a returning user logs in with the server's ready account */
    public Activity logIn() throws Exception {
        RuntimeData.getInstance().setLaunched(true);
        launch();
        type("edit_login_phone", "13800000000");
        type("edit_login_psw", "123456");
        tap("txt_login");
        return top();
    }

    public Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** lets the app run until nothing is left to do: main looper, replies from the server, started activities and services */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 8000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = startActivities() | startServices() | finishActivities();
            if (acted || !shadowOf(Looper.getMainLooper()).isIdle() || requestsRunning()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(25);
            }
        }
    }

    /** the app's API requests still on their way */
    private boolean requestsRunning() throws Exception {
        Field f = HTTPCaller.class.getDeclaredField("client");
        f.setAccessible(true);
        Dispatcher d = ((OkHttpClient) f.get(HTTPCaller.Instance())).dispatcher();
        return d.runningCallsCount() + d.queuedCallsCount() > 0;
    }

    /** settles until done holds (downloads and other work off the API client), for at most 10 s */
    public void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); settle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out\n" + screen());
            }
        }
    }

    private boolean startActivities() throws Exception {
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            acted = true;
            Class<?> cls = intent.getComponent() == null ? null : load(intent.getComponent().getClassName());
            if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                outside.add(intent);
                continue;
            }
            ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            List<ActivityController<? extends Activity>> cleared = new ArrayList<>(clear ? stack : List.of());
            if (under != null && (clear || !under.get().isFinishing())) {
                under.pause();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> ac = (Class<? extends Activity>) cls;
            stack.add(Robolectric.buildActivity(ac, intent).setup());
            for (ActivityController<? extends Activity> c : cleared) { // the task's screens go after the new one shows
                stack.remove(c);
                end(c);
            }
            if (!clear && under != null && !under.get().isFinishing()) {
                under.stop();
            }
        }
        return acted;
    }

    private boolean finishActivities() throws Exception {
        boolean acted = startActivities(); // a start already asked for is taken before the screen that asked closes
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                close(c, c.get() == top() && stack.size() > 1 ? stack.get(stack.size() - 2) : null);
                acted = true;
            }
        }
        return acted;
    }

    /** closes c in a phone's order: c pauses, the screen below it (if any) restarts and resumes, then c stops and goes */
    private void close(ActivityController<? extends Activity> c, ActivityController<? extends Activity> below) {
        stack.remove(c);
        try {
            c.pause();
        } catch (RuntimeException e) {
            // already paused
        }
        if (below != null) {
            below.restart().resume();
        }
        end(c);
    }

    private void end(ActivityController<? extends Activity> c) {
        try {
            c.stop().destroy();
        } catch (RuntimeException e) {
            c.destroy(); // already stopped
        }
    }

    private boolean startServices() {
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            acted = true;
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) load(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
        return acted;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** the user leaves the app (home button) */
    public void home() throws Exception {
        stack.get(stack.size() - 1).pause().stop();
        settle();
    }

    /** the user comes back to the app */
    public void comeBack() throws Exception {
        stack.get(stack.size() - 1).restart().resume();
        settle();
    }

    // ---------------------------------------------------------------- the screen

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** the shown view whose id name or text is key (dialogs and pop-ups first) */
    public View find(String key) {
        for (View root : roots()) {
            View v = find(root, key);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("不在屏幕上: " + key + "\n" + screen());
    }

    private View find(View v, String key) {
        if (!v.isShown()) {
            return null;
        }
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(((TextView) v).getText().toString().trim()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(View v) {
        try {
            return v.getId() == View.NO_ID || v.getId() == 0 ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String text(String key) {
        return ((TextView) find(key)).getText().toString();
    }

    public boolean shows(String key) {
        try {
            find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    public void tap(String key) throws Exception {
        View v = find(key);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent(); // the tap lands on the clickable row around a label
        }
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
    }

    public void type(String key, String text) throws Exception {
        ((EditText) find(key)).setText(text);
        settle();
    }

    public void swipe(String key, int pages) throws Exception {
        ViewPager pager = (ViewPager) find(key);
        pager.setCurrentItem(pager.getCurrentItem() + pages);
        settle();
    }

    /** drags a pull-to-refresh list down (refresh) or up (more) */
    public void pull(String key, boolean down) throws Exception {
        View v = find(key);
        float x = 10, from = down ? 20 : 400, to = down ? 400 : 20;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    /** the back key goes to the window in front: a shown dialog, else a focusable pop-up (it closes), else the screen */
    public void back() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        Window.Callback front = dialog != null && dialog.isShowing() ? dialog : top();
        if (front != dialog && popup != null && popup.isShowing() && popup.isFocusable()) {
            popup.dismiss();
        } else if (front != null) {
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** lets time pass: the app's clock, and the wall clock for short waits */
    public void waitMs(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (ms <= 3000) {
            Thread.sleep(ms);
        }
        settle();
    }

    /** the text of the newest toast, or null */
    public String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            List<String> texts = new ArrayList<>();
            texts(toast.getView(), texts, false);
            return String.join(" ", texts);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** the url the web view of the screen loaded last */
    public String webUrl() {
        WebView web = web(top().getWindow().getDecorView());
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    public WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = web(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** a link in the loaded page is tapped: the web view client takes it, or the web view loads it; true if taken */
    public boolean link(String url) throws Exception {
        WebView web = page();
        boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        if (!taken) {
            web.loadUrl(url);
        }
        settle();
        return taken;
    }

    private WebView page() {
        WebView web = top() == null ? null : web(top().getWindow().getDecorView());
        if (web == null) {
            throw new AssertionError("屏幕上没有网页");
        }
        return web;
    }

    /** the page's script calls a method of the bridge object that WebWidget registered ("JsCallback"); what it returns */
    public Object call(String method, String... args) throws Exception {
        Object bridge = shadowOf(page()).getJavascriptInterface("JsCallback");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object result = m.invoke(bridge, (Object[]) args);
                settle();
                return result;
            }
        }
        throw new AssertionError("页面不能调用: " + method);
    }

    /** the texts under v; for the screen: shown ones only, with their id names, and [id name] of a control without text */
    private void texts(View v, List<String> out, boolean screen) {
        if (screen && !v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            String id = idName(v);
            String t = ((TextView) v).getText().toString().trim();
            if (v instanceof EditText) {
                t = "[" + t + "|" + ((EditText) v).getHint() + "]";
            }
            if (!t.isEmpty()) {
                out.add(id == null || !screen ? t : id + "=" + t);
                return;
            }
        }
        if (screen && idName(v) != null && (v.hasOnClickListeners() || v instanceof ViewPager)) {
            out.add("[" + idName(v) + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out, screen);
            }
        }
    }

    /** what the user sees: the screen, its texts with their id names, a new toast, a dialog, a pop-up, the web page */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(top() == null ? "(程序已退出)" : top().getClass().getSimpleName()).append('\n');
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            List<String> texts = new ArrayList<>();
            texts(roots.get(i), texts, true);
            boolean screen = top() != null && roots.get(i) == top().getWindow().getDecorView();
            sb.append(screen ? "  " : "  [弹出] ").append(String.join("  ", texts)).append('\n');
        }
        if (top() != null && webUrl() != null) {
            sb.append("  [网页] ").append(webUrl()).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            sb.append("  [提示] ").append(toast()).append('\n');
        }
        for (Intent intent : outside) {
            sb.append("  [外部] ").append(intent.getAction()).append(' ').append(intent.getData() == null ? "" : intent.getData()).append('\n');
        }
        outside.clear();
        return sb.toString();
    }

    /** ends the run: the app's singletons go, so that the next test starts like a new process */
    public void close() throws Exception {
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            close(c, null);
        }
        for (String name : new String[]{"com.app.controller.AppController", "com.app.model.AppInfo",
                "com.app.util.PreferenceStore", "com.app.controller.web.ImageLoader", "com.app.model.ActivityStack",
                "com.app.widget.UpdateDialogHelper", "com.app.download.DownloadManager", "com.app.model.net.HTTPCaller"}) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        com.app.activity.CoreActivity.isBack = true;
    }
}
