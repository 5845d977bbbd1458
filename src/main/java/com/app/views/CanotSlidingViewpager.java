/*
 * A ViewPager that, when scrolling is switched off through setScrollble, swallows rightward drag
 * moves so they never reach the pager, while other touches pass through as usual.
 */
package com.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 允许viewpager无法滑动
 */
public class CanotSlidingViewpager extends ViewPager {
    private boolean scrollable=true;
    private float lastX;

    public CanotSlidingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanotSlidingViewpager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        if(scrollable){
            return super.dispatchTouchEvent(ev);
        }else{
            float currentX;
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //往右滑
                    currentX = ev.getX();
                    // lastX advances only on moves that are let through: down at 100, a move to
                    // 120 is swallowed (delta 20), and a later move to 90 gives delta -10 and
                    // passes.
                    float deltaX = currentX - lastX;
                    if(deltaX>0){
                        return true;
                    }
                    lastX = ev.getX();
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setScrollble(boolean scrollble) {
        this.scrollable = scrollble;
    }
}
