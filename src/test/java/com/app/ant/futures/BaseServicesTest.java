/*
 * Tests services that the base activity and fragment classes give subclasses: placed toasts, the
 * progress dialog and error handling of a presenter request, no-network dialogs and their timers,
 * goTo with a parameter, URL opening, and exiting all activities. It also covers a CoreFragment
 * forwarding calls to its widget, and the phone and ID number checks. HostActivity is the minimal
 * screen everything runs on, opened fresh in setUp with the extra k=v; Part records what its
 * widget receives.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.activity.WebActivity;
import com.app.ant.futures.presenter.UserInfoPresenter;
import com.app.ant.futures.view.UserInfoView;
import com.app.callback.DataView;
import com.app.fragment.CoreFragment;
import com.app.helper.PhoneUtils;
import com.app.model.ActivityStack;
import com.app.model.page.WebForm;
import com.app.model.protocol.UserP;
import com.app.presenter.BasePresenter;
import com.app.widget.CoreWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Base-class services (toasts, progress, no-network dialogs and timers, goTo/getParam, CoreFragment, ActivityStack, PhoneUtils). */
public class BaseServicesTest extends PhoneCase {
    /**
     * A bare activity whose presenter, a UserInfoPresenter, is handed to the base class through
     * getPresenter.
     */
    public static class HostActivity extends BaseSimpleCoreActivity implements UserInfoView {
        final UserInfoPresenter loader = new UserInfoPresenter(this);

        @Override
        protected void onCreateContent(Bundle state) {
            FrameLayout root = new FrameLayout(this);
            // The id gives Part a container to be added to.
            root.setId(android.R.id.custom);
            setContentView(root);
        }

        @Override
        protected BasePresenter getPresenter() {
            return loader;
        }

        @Override
        public void showUserInfo(UserP user) {
        }

        /**
         * Shows one toast of each placement, in the order the test checks them.
         */
        void toasts(String centre, String top, String bottom) {
            showToast(centre);
            showToastTop(top, 0xFF333333, 0xFFE64340);
            showToastBottom(bottom);
        }
    }

    /**
     * A fragment with no presenter whose widget appends each call it receives to calls, so the
     * order of forwarding can be checked.
     */
    public static class Part extends CoreFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected BasePresenter createPresenter() {
            return null;
        }

        @Override
        protected CoreWidget createWidget() {
            return new CoreWidget(getActivity()) {
                protected void initViews() {}
                protected void initData() {}
                protected void initListeners() {}
                public void setWidgetView(DataView view) {}
                public BasePresenter getPresenter() { return null; }
                public void handleIntent(Intent intent) { calls.add("intent " + intent.getStringExtra("k")); }
                public void onResume() { calls.add("resume"); }
                public void onPause() { calls.add("pause"); }
                public void onDestroy() { calls.add("destroy"); }
                // Returning true reports the key as handled, so back does not close the host.
                public boolean onKeyDown(int keyCode, KeyEvent event) { calls.add("key " + keyCode); return true; }
            };
        }
    }

    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        host = (HostActivity) phone.open(new Intent(phone.app, HostActivity.class).putExtra("k", "v"));
    }

    @Test
    public void toastsSitCentreTopAndBottom() throws Exception {
        host.toasts("中", "上", "下");
        List<Toast> shown = shadowOf(phone.app).getShownToasts();
        assertEquals(3, shown.size());
        // Toasts are listed in the order shown.
        assertEquals(Gravity.CENTER, shown.get(0).getGravity());
        assertEquals(Gravity.TOP, shown.get(1).getGravity());
        assertEquals(Gravity.BOTTOM, shown.get(2).getGravity());
        // The top toast sits 50 below the edge, with the two colours on its view and on its
        // message background.
        assertEquals(50, shown.get(1).getYOffset());
        assertEquals(0xFF333333, ((ColorDrawable) shown.get(1).getView().getBackground()).getColor());
        assertEquals(0xFFE64340, ((ColorDrawable) shown.get(1).getView().findViewById(R.id.txt_toast_message).getBackground()).getColor());
        assertEquals("下", phone.toast());
    }

    @Test
    public void replyErrorsFailuresAndNoNetworkReachTheScreen() throws Exception {
        host.loader.loadUser();
        // The request shows a progress dialog, which closes once the reply's toast appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        phone.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Without a log-in, the server answers with this reason.
        assertEquals("请先登录", phone.toast());

        // With the server down but the network up, the generic failure toast appears.
        server.stop();
        host.loader.loadUser();
        phone.await(() -> phone.toast().equals("请求失败,请稍后重试"));

        ConnectivityManager cm = phone.app.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network, the app sees none, so the request brings up the offer to open
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.loader.loadUser();
        phone.await(() -> phone.shows("网络不可用,是否打开网络?"));
        phone.tap("打开网络");
        assertEquals("正在打开网络…", phone.toast());
        shadowOf(cm).setActiveNetworkInfo(on);
        // Restoring the network within the waiting time yields the success toast.
        phone.waitMs(1200);
        assertEquals("网络已打开", phone.toast());

        shadowOf(cm).setActiveNetworkInfo(null);
        host.netUnable();
        phone.tap("打开网络");
        // When the network stays off for 12 seconds, the dialog message turns to the failure text.
        phone.waitMs(12000);
        assertEquals("网络不可用,请检查网络设置", phone.text("message"));
    }

    @Test
    public void goToCarriesItsParamAndActivityStackExitsAll() throws Exception {
        String base = "http://127.0.0.1:" + server.getPort();
        WebForm form = new WebForm();
        form.setUrl(base + "/m/products/1");
        host.goTo(WebActivity.class, form);
        phone.settle();
        assertEquals(form.getUrl(), ((WebForm) ((WebActivity) phone.top()).getParam()).getUrl());
        PhoneUtils.openUrl(host, base + "/m/products/2");
        phone.settle();
        assertEquals(base + "/m/products/2", phone.webUrl());
        // The host plus the two web screens.
        assertEquals(3, phone.stack.size());
        // exitApp is expected to close every open activity.
        ActivityStack.getInstance().exitApp();
        phone.settle();
        assertNull(phone.top());
    }

    @Test
    public void aCoreFragmentHostsItsWidgets() throws Exception {
        Part part = new Part();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, part).commit();
        phone.settle();
        // Registers Part with the host so key presses and lifecycle calls reach its widget.
        host.setFragment(part);
        phone.back();
        assertEquals(host, phone.top());
        phone.home();
        phone.close();
        // The intent extra comes first, then resume, back as key code 4, pause from going home,
        // and destroy on close.
        assertEquals(List.of("intent v", "resume", "key 4", "pause", "destroy"), part.calls);
    }

    @Test
    public void phoneAndIdNumbersAreChecked() {
        assertTrue(PhoneUtils.isPhoneNumber("13800000000"));
        // Eleven digits pass and ten fail.
        assertFalse(PhoneUtils.isPhoneNumber("1380000000"));
        assertTrue(PhoneUtils.isIdCard("11010519491231002X"));
        // Both the 18-character form ending in X and a 15-digit form pass; 16 digits fail.
        assertTrue(PhoneUtils.isIdCard("110105491231002"));
        assertFalse(PhoneUtils.isIdCard("1101051949123100"));
    }
}
