/*
 * Main screen hosting a WebWidget under a top bar, with a left drawer for the user's profile.
 * onCreateContent finds the views and creates HomePresenter, addViewAction sends every click to
 * one listener, and onCreateWidget gives the base class the web widget, with this activity as its
 * callback. Presenter results come back through the MineView methods (unread count, nickname,
 * products loaded, logout), while the widget reports page errors, titles and status through
 * WebWidgetCallback. The top bar's left and right buttons need a logged-in user and otherwise open
 * the login screen. The error view and the widget swap visibility, and retryWeb swaps them back
 * and reloads.
 */
package com.app.ant.futures.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.presenter.HomePresenter;
import com.app.ant.futures.view.MineView;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.ActivityStack;
import com.app.model.page.WebForm;
import com.app.model.protocol.bean.BaseForm;
import com.app.util.Logger;
import com.app.webwidget.WebWidget;
import com.app.widget.CoreWidget;
import com.app.widget.WebWidgetCallback;

public class MainWebActivity extends BaseSimpleCoreActivity implements
        View.OnClickListener, BrokerPopupWindow.OnBrokerSelectedListener, MineView, WebWidgetCallback {
    private WebWidget webWidget = null;
    private View networkErrorView = null;
    private Button retryButton;
    private TextView rightButton, closeButton, messageCountView, titleView;
    private ImageView leftButton, avatarView, messageDotView;
    private WebForm form;
    /**
     * Time of the last back press that showed the exit toast; it opens the double-press exit
     * window.
     */
    private long exitTime = 0;
    private boolean logined = false;
    private HomePresenter presenter;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private RelativeLayout messageLayout;//消息布局
    private RelativeLayout informationLayout;//个人信息布局
    private RelativeLayout aboutLayout;//关于我们
    private RelativeLayout logoutLayout;//退出
    private TextView nicknameView;
    private BrokerPopupWindow brokerPopup;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        initViews();
        initPresenter();
        // Clears the controller's start state once the main screen exists.
        AppController.getInstance().setStartState(false);
    }

    private void initViews() {
        networkErrorView = findViewById(R.id.network_error);
        rightButton = (TextView) findViewById(R.id.iv_top_right);
        retryButton = (Button) findViewById(R.id.btn_network_error);
        leftButton = (ImageView) findViewById(R.id.iv_top_left);
        closeButton = (TextView) findViewById(R.id.iv_top_colse);
        titleView = (TextView) findViewById(R.id.iv_top_title);
        messageDotView = (ImageView) findViewById(R.id.iv_top_icon);

        drawerLayout = (DrawerLayout) findViewById(R.id.layout_drawerlayout);
        navigationView = (NavigationView) findViewById(R.id.left_personal);
        // The drawer rows live in the inflated header, so they are found on headView, not on the
        // activity layout.
        View headView = navigationView.inflateHeaderView(R.layout.item_left_personal);
        messageLayout = (RelativeLayout) headView.findViewById(R.id.layout_personal_message);
        informationLayout = (RelativeLayout) headView.findViewById(
                R.id.layout_personal_information);
        aboutLayout = (RelativeLayout) headView.findViewById(R.id.layout_personal_about_us);
        logoutLayout = (RelativeLayout) headView.findViewById(R.id.layout_personal_logout);
        avatarView = (ImageView) headView.findViewById(R.id.image_personal_avatar);
        nicknameView = (TextView) headView.findViewById(R.id.txt_personal_nickname);
        messageCountView = (TextView) headView.findViewById(R.id.txt_personal_message_num);
        titleView.setText("蚂蚁期货");
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void initPresenter() {
        if (presenter == null) {
            presenter = new HomePresenter(this);
        }
    }

    @Override
    protected CoreWidget onCreateWidget() {
        // Relies on the content view already holding widget_web when the base class asks for the
        // widget.
        webWidget = (WebWidget) findViewById(
                R.id.widget_web);
        webWidget.init(this, "", true);
        return webWidget;
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }

    @Override
    protected void addViewAction() {
        // Every view shares clickListener; the activity's own onClick is empty and isn't attached
        // here.
        rightButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        messageLayout.setOnClickListener(clickListener);
        informationLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        logoutLayout.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
    }

    private void retryWeb() {
        // Reverses webError: hides the error view, shows the widget and reloads the current page.
        networkErrorView.setVisibility(View.GONE);
        webWidget.setVisibility(View.VISIBLE);
        webWidget.reload();
    }

    @Override
    public WebForm getForm() {
        // Reads the launch parameter on each call and caches it in form, which onNavigate and
        // onLogout use.
        form = getParam();
        return form;
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void webError() {
        networkErrorView.setVisibility(View.VISIBLE);
        webWidget.setVisibility(View.GONE);
    }

    @Override
    public void title(String title) {
        titleView.setText(title);
    }

    @Override
    public void onNavigate(int type) {
        // Only type 1 closes the screen; other types are ignored.
        if (type == 1) {
            if (form != null && !TextUtils.isEmpty(form.url)) {
            }
            finish();
        }
    }

    @Override
    public void onPageFinish(WebView webView) {
    }

    private void closeWeb() {
        // The close button is handled as web status 1.
        onWebViewStatus(1);
    }

    @Override
    public void onWebViewStatus(int status) {
        // Status 1 is passed to the user controller with this activity; status 2 reveals the close
        // button; other values do nothing.
        if (status == 1) {
            AppController.getUserController().handleWebStatus(1, MainWebActivity.this);
        } else if (status == 2) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLogout() {
        // Returns to login with the form last read by getForm, then closes this screen.
        goTo(LoginActivity.class, form);
        finish();
    }

    @Override
    public void showUnreadCount(String count) {
        messageCountView.setText(count);
        // parseInt throws NumberFormatException on non-numeric text. A count above zero shows both
        // the badge and the top-bar dot, while "0" hides both but keeps their layout space.
        if (Integer.parseInt(count) > 0) {
            messageCountView.setVisibility(View.VISIBLE);
            messageDotView.setVisibility(View.VISIBLE);
        } else {
            messageCountView.setVisibility(View.INVISIBLE);
            messageDotView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void getPicture(DataCallback<String> callback) {

    }

    @Override
    public void onProductsLoaded() {
        // A new popup is built on each products load, anchored to the right button, with this
        // activity as its selection listener.
        brokerPopup = new BrokerPopupWindow(this, presenter);
        brokerPopup.togglePopup(rightButton).setListener(this);
    }

    @Override
    public void openOrderUrl(String url) {
        loadUrl(url);
    }

    @Override
    public void showNickname(String nickname) {
        nicknameView.setText(nickname);
    }

    @Override
    public void onClick(View v) {

    }

    private void gotoLogin() {
        BaseForm form = new BaseForm();
        // Opens login as a new task, and unlike onLogout it leaves this screen open.
        form.isOpenNewTask = true;
        goTo(LoginActivity.class, form);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_network_error) {
                retryWeb();
            } else if (v.getId() == R.id.iv_top_left) {
                // Logged in: loads the user for the drawer and opens it; otherwise goes to login.
                if (AppController.getUserController().isLogin()) {
                    presenter.loadUser();
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    gotoLogin();
                }
            } else if (v.getId() == R.id.iv_top_right) {
                if (AppController.getUserController().isLogin()) {
                    // Products load asynchronously, and the popup appears when the presenter calls
                    // onProductsLoaded.
                    presenter.loadProducts();
                } else {
                    gotoLogin();
                }
            } else if (v.getId() == R.id.iv_top_colse) {
                closeWeb();
            } else if (v.getId() == R.id.layout_personal_message) {
                goTo(MessageCenterActivity.class);
            } else if (v.getId() == R.id.layout_personal_information) {
                goTo(PersonalProfileActivity.class);
            } else if (v.getId() == R.id.layout_personal_about_us) {
                goTo(AboutActivity.class);
            } else if (v.getId() == R.id.layout_personal_logout) {
                showLogoutDialog();
            } else if (v.getId() == R.id.image_personal_avatar) {
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("WebActivity.class");
        if (AppController.getUserController().isLogin()) {
            logined = true;
            presenter.loadUnreadCount();
        } else {
            logined = false;
        }
    }

    private void showLogoutDialog() {
        // The dialog is shown first and then its window content is replaced with the custom
        // layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.exit_dialog);
        TextView cancel = (TextView) window.findViewById(R.id.txt_logout_cancel);
        TextView logOut = (TextView) window.findViewById(R.id.txt_logout_true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks the presenter to log out; the screen changes when the presenter calls
                // onLogout.
                presenter.logout();
                dialog.dismiss();
            }
        });
    }

    private void loadUrl(String url) {
        webWidget.loadUrl(url);
    }

    @Override
    public void onBrokerSelected(int position) {
        // The chosen position isn't used here; a selection closes the popup and, if an error hid
        // the widget, retries the page.
        brokerPopup.dismissPopup();
        if (webWidget.getVisibility() == View.GONE) {
            retryWeb();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Double-press exit: a press at 0 ms shows the toast, a press at 1500 ms exits, and
            // one at 3000 ms shows the toast again; either way the event is consumed.
            if (System.currentTimeMillis() - exitTime > 2222) {
                showToast(R.string.press_again_to_exit_the_program);
                exitTime = System.currentTimeMillis();
            } else {
                ActivityStack.getInstance().exitApp();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
