/*
 * Shows the about page: contact channels loaded through a ChannelsPresenter and the app's version
 * name. onCreateContent binds the text views and their row containers, and addViewAction sets the
 * title and back button and starts the load. The presenter reports back through startRequestData
 * and requestDataFinish, which show and hide a progress indicator, and through showChannels, which
 * fills the rows.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.presenter.ChannelsPresenter;
import com.app.ant.futures.view.ChannelsView;
import com.app.model.protocol.bean.Channels;
import com.app.presenter.BasePresenter;
import com.app.util.SystemUtil;

public class AboutActivity extends BaseSimpleCoreActivity implements ChannelsView {
    private TextView phoneView;
    private TextView weixinView;
    private TextView qqView;
    private TextView emailView;
    private View phoneLayout;
    private View weixinLayout;
    private View qqLayout;
    private View emailLayout;
    /**
     * Created lazily in getPresenter and used by addViewAction, so it is only non-null once
     * getPresenter has run.
     */
    private ChannelsPresenter presenter;
    private TextView cooperationPhoneView;
    private View cooperationPhoneLayout;
    private TextView versionView;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        phoneView = findViewById(R.id.txt_about_service_phone);
        weixinView = findViewById(R.id.txt_about_weixin_no);
        qqView = findViewById(R.id.txt_about_qq_flock);
        emailView = findViewById(R.id.txt_about_cooperation_email);
        cooperationPhoneView = findViewById(R.id.txt_about_cooperation_phone_number);

        phoneLayout = findViewById(R.id.view_service_phone);
        weixinLayout = findViewById(R.id.view_weixin_no);
        qqLayout = findViewById(R.id.view_qq_flock);
        emailLayout = findViewById(R.id.view_cooperation_email);
        cooperationPhoneLayout = findViewById(R.id.view_cooperation_phone_number);
        versionView = findViewById(R.id.txt_about_ver);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("关于我们");
        setLeftPic(R.mipmap.icon_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Depends on presenter already being set by getPresenter; this method never creates it.
        presenter.loadChannels();
        // The version text is set locally through SystemUtil and does not wait for the channel
        // request.
        versionView.setText(SystemUtil.getVersionName(this));
    }

    @Override
    protected BasePresenter getPresenter() {
        // Builds the presenter on the first call and returns the same instance afterwards.
        if (presenter == null) {
            presenter = new ChannelsPresenter(this);
        }
        return presenter;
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

    @Override
    public void showChannels(Channels channels) {
        // Each row is filled and made visible only when its value is non-empty. Nothing here hides
        // a row, so a row shown by one response stays shown even if a later response has an empty
        // value for it.
        if (!TextUtils.isEmpty(channels.getService_phone())) {
            phoneView.setText(channels.getService_phone());
            phoneLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(channels.getWeixin_no())) {
            weixinView.setText(channels.getWeixin_no());
            weixinLayout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(channels.getQq_flock())) {
            qqLayout.setVisibility(View.VISIBLE);
            qqView.setText(channels.getQq_flock());
        }
        if (!TextUtils.isEmpty(channels.getCooperation_email())) {
            emailView.setText(channels.getCooperation_email());
            emailLayout.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(channels.getCooperation_phone_number())) {
            cooperationPhoneView.setText(channels.getCooperation_phone_number());
            cooperationPhoneLayout.setVisibility(View.VISIBLE);
        }
    }
}
