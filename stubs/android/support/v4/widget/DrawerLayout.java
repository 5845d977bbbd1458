// Stand-in for support-v4's DrawerLayout (r7 has none): a FrameLayout whose drawer children (layout_gravity
// start/left or end/right) start hidden. openDrawer shows the drawer and tells the listeners; a tap outside an open
// drawer hides it again (the real scrim's job) and tells the listeners it closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        /**
         * This stub never calls onDrawerSlide or onDrawerStateChanged, unlike the support library,
         * which reports slide offsets and state changes while a drawer moves.
         */
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            int side = side(getChildAt(i));
            if (side == Gravity.LEFT || side == Gravity.RIGHT) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public void openDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        View drawer = null;
        for (int i = 0; i < getChildCount() && drawer == null; i++) {
            if (side(getChildAt(i)) == wanted) {
                drawer = getChildAt(i);
            }
        }
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        if (drawer.getVisibility() == VISIBLE) {
            return;
        }
        // The drawer appears at once and onDrawerOpened fires immediately, unlike the support
        // library, which slides it in and reports it opened when the animation ends.
        drawer.setVisibility(VISIBLE);
        drawer.setClickable(true); // touches on the drawer stay off the content below
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerOpened(drawer);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View open = openDrawerView();
        if (open != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !inside(open, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View open = openDrawerView();
        if (open == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !inside(open, ev)) {
            // A tap outside hides the drawer at once, with no slide-out, and reports it closed
            // immediately, whereas the library animates it closed first.
            open.setVisibility(GONE);
            for (DrawerListener listener : new ArrayList<>(listeners)) {
                listener.onDrawerClosed(open);
            }
        }
        return true;
    }

    private View openDrawerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int side = side(child);
            if ((side == Gravity.LEFT || side == Gravity.RIGHT) && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private static boolean inside(View v, MotionEvent ev) {
        return ev.getX() >= v.getLeft() && ev.getX() < v.getRight()
                && ev.getY() >= v.getTop() && ev.getY() < v.getBottom();
    }

    // Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for content.
    private int side(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }
}
