/*
 * Shows a progress indicator when a data request starts and hides it when the request finishes, on
 * top of the base activity's handling.
 */
package com.app.activity;

import android.os.Bundle;

/**
 * 可继承重写，方便使用
 */
public class BaseSimpleCoreActivity extends SimpleCoreActivity {
    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        hideProgress();
    }

    @Override
    public void startRequestData() {
        super.startRequestData();
        showProgress("");
    }

}
