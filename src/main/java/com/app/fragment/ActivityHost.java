package com.app.fragment;

import com.app.callback.DataView;

/**
 * 承载Fragment的Activity
 */
public interface ActivityHost extends FragmentListener, DataView {
}
