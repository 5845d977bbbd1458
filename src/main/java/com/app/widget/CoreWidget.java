/*
 * An abstract ViewGroup base for reusable page pieces or whole pages. Subclasses supply a
 * presenter and three init hooks, and initialize runs them in the order presenter, views, data,
 * listeners. attachView hands over the DataView first and then initializes. Measuring takes the
 * full offered size except when the size is unspecified. Layout stacks the children vertically
 * from the top-left corner, each at its measured size. The lifecycle and key methods are empty
 * defaults for subclasses to override.
 */
package com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.callback.DataView;
import com.app.presenter.BasePresenter;

/**
 * 用来复用页面零散部件(如listview item等, 实现这个接口的类,必须是ViewGroup的之类), 也可以用来作为页面, 类似Activity和Fragment
 */
public abstract class CoreWidget extends ViewGroup {
    private BasePresenter presenter = null;


    public CoreWidget(Context context) {
        super(context);
    }

    public CoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化
     */
    public void initialize() {
        // The hooks run in a fixed order, so initData can use views set up in initViews, and
        // initListeners runs after both.
        presenter = getPresenter();
        initViews();
        initData();
        initListeners();
    }

    public void attachView(DataView dv) {
        // The DataView is set before any init hook runs, so the hooks can read it.
        setWidgetView(dv);
        initialize();
    }

    /**
     * 让XML布局生效
     *
     * @param resID : XML布局对应的ID
     */
    protected void inflateLayout(int resID) {
        // Passing this as the root attaches the inflated children directly to this widget.
        LayoutInflater.from(getContext()).inflate(resID, this);
    }

    /**
     * 初始化各个View对象
     */
    protected abstract void initViews();

    /**
     * 初始化页面的各种数据
     */
    protected abstract void initData();

    /**
     * 初始化各种事件监听器
     */
    protected abstract void initListeners();

    /**
     * 设置各个控件的View数据
     */
    public abstract void setWidgetView(DataView view);

    /**
     * 获取这个小部件或页面的Presenter对象
     *
     * @return 这个小部件的Presenter对象
     */
    public abstract BasePresenter getPresenter();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is overwritten by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 1.对子View进行测量
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // 2.测量自己的宽高
        int totalWidth = measureWidth(widthMeasureSpec);
        // measureHeight reads the children's measured heights in UNSPECIFIED mode, so it must come
        // after measureChildren.
        int totalHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(totalWidth, totalHeight);

    }

    /**
     * 测量自己的宽度
     */
    private int measureWidth(int widthSpec) {
        int result = 0;
        int size = MeasureSpec.getSize(widthSpec);
        int mode = MeasureSpec.getMode(widthSpec);
        // AT_MOST is treated like EXACTLY, so the widget fills whatever width it is offered.
        // UNSPECIFIED gives a width of 0.
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * 测量自己的高度
     */
    private int measureHeight(int heightSpec) {
        int result = 0;
        int size = MeasureSpec.getSize(heightSpec);
        int mode = MeasureSpec.getMode(heightSpec);
        // Example in UNSPECIFIED mode: children measured at 40 and 60 give 100. With no children
        // the height is 0.
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
                // 高度不限时(列表项、滚动容器)为子View的高度之和
                for (int i = 0; i < getChildCount(); i++) {
                    result += getChildAt(i).getMeasuredHeight();
                }
                break;

        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed one under another at x=0, ignoring padding. Example: heights 40 and
        // 60 give the first child 0 to 40 and the second 40 to 100.
        int childCount = getChildCount();
        int top = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int measuredHeight = child.getMeasuredHeight();
            // 摆放位置
            child.layout(0, top, child.getMeasuredWidth(), top + measuredHeight);
            top += measuredHeight;
        }

    }

    public void clearViews() {
        // Only the children are removed. The presenter field is left as it was.
        removeAllViews();
    }

    /**
     * 专门用来处理页面接收到新的Intent的情况
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * 当前窗口显示在前面的时候调用
     */
    public void onShow() {

    }

    /**
     * 当前窗口消失在前面的时候调用
     */
    public void onHide() {

    }

    /**
     * 处理页面的Intent, 默认不处理
     */
    public void handleIntent(Intent intent) {
    }

    /**
     * 默认不处理
     */
    public void onStart() {
    }

    /**
     * 默认不处理
     */
    public void restart() {
    }

    /**
     * 取消正在执行的任务, 默认不处理
     */
    public void cancel() {
    }

    /**
     * 刷新, 默认不处理
     */
    public void refresh() {
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    /**
     * 这个窗口销毁时调用的方法
     */
    public void onDestroy() {

    }

    /**
     * 按键按下时调用, 默认不处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the key event unconsumed, so it is passed on.
        return false;
    }

    /**
     * 从Intent接收到的数据
     *
     * @param intentResult
     */
    public void onIntentResult(Intent intentResult) {

    }

}
