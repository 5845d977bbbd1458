// Stand-in for Chris Banes' PullToRefreshBase: a vertical LinearLayout around the refreshable view. A vertical drag
// (ACTION_DOWN ... ACTION_UP) of more than PULL_DISTANCE px downwards while the view shows its start starts
// onPullDownToRefresh; upwards while it shows its end starts onPullUpToRefresh. The drag is taken from the child in
// onInterceptTouchEvent and decided on ACTION_UP. Pulls are ignored while refreshing, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    static final int PULL_DISTANCE = 50;

    private final T refreshableView;
    private final int touchSlop;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    // Called when the refreshing state starts or ends.
    protected void onRefreshingChanged(boolean refreshing) {
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            onRefreshingChanged(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return direction(ev.getY() - downY, touchSlop) != 0;
            case MotionEvent.ACTION_UP:
                // a drag that reached us without MOVE events
                return release(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                release(ev.getY());
                break;
            default:
                break;
        }
        return true;
    }

    // 1 = pull down, -1 = pull up, 0 = neither.
    private int direction(float dy, float min) {
        if (refreshing) {
            return 0;
        }
        if (dy > min && isReadyForPullStart()) {
            return 1;
        }
        if (dy < -min && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }

    private boolean release(float y) {
        int direction = direction(y - downY, PULL_DISTANCE);
        if (direction == 0) {
            return false;
        }
        refreshing = true;
        onRefreshingChanged(true);
        if (listener != null) {
            if (direction > 0) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
        return true;
    }
}
