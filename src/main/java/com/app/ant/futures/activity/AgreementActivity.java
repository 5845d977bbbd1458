/*
 * Shows the registration agreement screen; beyond the base class it only sets the title and a back
 * button that finishes the activity.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.view.View;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;

public class AgreementActivity extends BaseSimpleCoreActivity {


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Nothing is added beyond the base class setup.
        super.onCreateContent(savedInstanceState);

    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("注册协议");
        setLeftPic(R.mipmap.icon_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
