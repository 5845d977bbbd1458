/*
 * Launch screen that waits for two gates before moving on: the splash finishing (startFinished,
 * set in startFinish) and base data being ready (dataLoaded). appStart calls decideLaunchState,
 * which takes one of three paths: show the three-page guide on first launch, fetch product data
 * for a logged-in user, or mark the data ready straight away. Worker threads post state codes to a
 * Handler that onCreateContent creates; code 2 tries navigateNext and code 3 falls back to login.
 * navigateNext proceeds only when both gates are set, clears them, picks the destination, marks
 * the app launched and finishes.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.CoreLaunchActivity;
import com.app.ant.futures.R;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.ActivityStack;
import com.app.model.AppInfo;
import com.app.model.page.WebForm;
import com.app.model.protocol.bean.ProductsB;
import com.app.presenter.BasePresenter;
import com.app.util.Logger;
import com.app.views.CanotSlidingViewpager;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 引导页用于加载基础数据和闪屏过渡
 */
public class LauncherActivity extends CoreLaunchActivity implements View.OnClickListener {
    /**
     * Guide overlay holding the pager and the skip button; it is looked up and shown only on a
     * first launch.
     */
    private View excessiveLayout;
    /**
     * Guide page views, filled while handling message 1; the adapter reads this list, so it must
     * be built before the adapter is set.
     */
    private List<View> pages = null;
    private final int PAGE_COUNT = 3;
    private CanotSlidingViewpager viewPager;
    private TextView gotoMainView;//跳转首页控件
    /**
     * Created in onCreateContent, so handleMessage runs on that thread's looper; sendStateMessage
     * depends on it already being set.
     */
    private Handler handler = null;
    private boolean startFinished = false; //闪屏是否结束
    /**
     * Set when products arrive with a URL, when no fetch is needed, or when the skip button is
     * tapped.
     */
    private boolean dataLoaded = false; //是否加载了基础数据
    /**
     * Result of loadProducts; navigateNext reads its URL for logged-in users.
     */
    private ProductsB product = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
        // State codes: 1 is the first-launch decision, 2 is a navigation attempt, 3 is data
        // failure falling back to login.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    if (AppInfo.getInstance().isFirstLaunch()) {//是否是首次登陆
                        excessiveLayout = findViewById(
                                R.id.layout_excessive_launcher);
                        pages = new ArrayList<>();
                        viewPager = (CanotSlidingViewpager) findViewById(R.id.viewPager);
                        gotoMainView = (TextView) findViewById(R.id.tv_goto_main);
                        if (gotoMainView != null) {
                            gotoMainView.setOnClickListener(LauncherActivity.this);
                        }
                        // Each index maps to one image, for example i=1 gives bg_launcher_two, so
                        // the list ends with PAGE_COUNT views in order.
                        for (int i = 0; i < PAGE_COUNT; i++) {
                            ImageView iv = new ImageView(LauncherActivity.this);
                            iv.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT));
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (i == 0) {
                                iv.setImageResource(R.mipmap.bg_launcher_one);
                                pages.add(iv);
                            } else if (i == 1) {
                                iv.setImageResource(R.mipmap.bg_launcher_two);
                                pages.add(iv);
                            } else if (i == 2) {
                                iv.setImageResource(R.mipmap.bg_launcher_three);
                                pages.add(iv);
                            }
                        }

                        viewPager.setScrollble(true);
                        viewPager.setAdapter(new LaunchPagerAdapter());
                        // A limit of 2 with three pages keeps every guide page attached wherever
                        // the user is.
                        viewPager.setOffscreenPageLimit(2);
                        viewPager.setOnPageChangeListener(pageChangeListener);
                        viewPager.setCurrentItem(0);
                        excessiveLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Not a first launch: navigate if both gates are set, otherwise show a
                        // progress dialog while the splash is still running, if loading is
                        // enabled.
                        navigateNext();
                        if (!startFinished) {
                            if (RuntimeData.getInstance().loadingEnabled) {
                                showProcess("正在加载数据", R.layout.process_dialog_ios, true);
                            }
                        }
                    }
                } else if (msg.what == 2) {
                    navigateNext();
                } else if (msg.what == 3) {
                    // Data load failed: open login and close the launcher without waiting for the
                    // splash.
                    goTo(LoginActivity.class);
                    finish();
                }
            }
        };
    }

    /**
     * 获取基础数据
     */
    public void loadProducts() {
        AppController.getDataController().getProductDetail(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleProducts((ProductsB) object);
            }

            public void handleProducts(ProductsB object) {
                // Runs the base callback handling before inspecting the result.
                super.dataCallback(object);
                // Success needs a non-null result, no error and a non-null URL. An error result
                // clears dataLoaded, while a null result or null URL leaves it unchanged; each
                // non-success case shows the toast and sends code 3.
                if (object != null) {
                    if (object.isErrorNone()) {
                        if (object.getUrl() != null) {
                            dataLoaded = true;
                            product = object;
                            sendStateMessage(2);
                            return;
                        }
                    } else {
                        dataLoaded = false;
                    }
                }
                showToast("请检查网络后重试");
                sendStateMessage(3);
            }
        });
    }

    @Override
    public void appStart() {
        super.appStart();
        // The launch decision is made only once the controller reports the app as started.
        if (AppController.getInstance().isAppStarted()) {
            decideLaunchState();
        }
    }

    /**
     * 首次调用这个方法
     */
    private void decideLaunchState() {
        if (AppInfo.getInstance().isFirstLaunch()) {
            sendStateMessage(1);
        } else if (AppController.getUserController().isLogin() && !dataLoaded) {
            loadProducts();
        } else {
            dataLoaded = true;
            sendStateMessage(2);
        }
    }

    /**
     * 跳转到首页
     */
    private void navigateNext() {
        // Both gates are cleared before navigating, so a second trigger (startFinish and message 2
        // can both arrive) finds them false and does nothing.
        if (dataLoaded && startFinished) {
            dataLoaded = false;
            startFinished = false;
            if (AppController.getUserController().isLogin()) {
                WebForm form = new WebForm();
                // Uses the fetched product URL. In a debug build with an empty URL, a fixed test
                // URL is used; otherwise the form's URL stays unset.
                if (!TextUtils.isEmpty(product.getUrl())) {
                    form.setUrl(product.getUrl());
                } else if (Logger.DEBUG) {
                    form.setUrl("www.baidu.com");//test
                }
                goTo(MainWebActivity.class, form);
            } else {
                // A logged-out user goes to register on first launch and to login otherwise.
                if (AppInfo.getInstance().isFirstLaunch()) {
                    goTo(RegisterActivity.class);
                } else {
                    goTo(LoginActivity.class);
                }
            }
            AppInfo.getInstance().setLaunched(true);
            finish();
        }
    }

    /**
     * Posts the code from a new thread; the handler delivers it on its own looper, not on this
     * thread.
     */
    private void sendStateMessage(final int state) {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(state);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_goto_main) {
            // Skip treats the data as ready without fetching products, then tries to navigate; if
            // the splash is still running, the dialog covers the wait until startFinish.
            dataLoaded = true;
            sendStateMessage(2);
            if (!startFinished) {
                showProcess("正在加载数据", R.layout.process_dialog_ios, true);
            }
        }
    }

    /**
     * adpter
     */
    public class LaunchPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key, because instantiateItem returns the view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Only removes views for positions that exist in the list.
            if (arg1 < pages.size()) {
                ((ViewPager) arg0).removeView(pages.get(arg1));
            }
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(pages.get(arg1));
            return pages.get(arg1);

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes a data-set change rebuild every page.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void startFinish(boolean hasTemplate) {
        super.startFinish(hasTemplate);
        // Sets the splash gate, then tries to navigate; if data isn't ready yet, message 2
        // completes the move later.
        startFinished = true;
        Logger.log("startFinish:" + dataLoaded + " " + startFinished);
        navigateNext();
    }

    private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Index 2 is the last of the PAGE_COUNT pages, so the skip button shows only there.
            if (arg0 == 2) {
                gotoMainView.setVisibility(View.VISIBLE);
            } else {
                gotoMainView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app through ActivityStack, then still passes the event to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            ActivityStack.getInstance().exitApp();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
