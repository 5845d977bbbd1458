// Stand-in for the design library's NavigationView (not on Maven Central): a vertical LinearLayout whose
// inflateHeaderView puts the header layout at its top.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class NavigationView extends LinearLayout {

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public View inflateHeaderView(int res) {
        View header = LayoutInflater.from(getContext()).inflate(res, this, false);
        addView(header, 0);
        return header;
    }
}
