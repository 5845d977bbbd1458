// Stand-in for Chris Banes' PullToRefreshListView: a ListView with ONE header row (a small 下拉刷新 text, not
// clickable), so list position i is adapter item i-1. Pull down at the first row / pull up at the last row as
// PullToRefreshBase describes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The pull indicator is a single TextView with two fixed texts, switched only when refreshing
 * starts or stops. The library's loading layout also shows an image and a progress spinner, and it
 * changes its label while the user pulls.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView header;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        header = new TextView(context);
        header.setText("下拉刷新");
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        list.addHeaderView(header, null, false);
        return list;
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        header.setText(refreshing ? "正在刷新…" : "下拉刷新");
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
