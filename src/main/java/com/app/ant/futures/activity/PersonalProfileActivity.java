/*
 * Shows the signed-in user's phone number and identity-verification status, loaded through
 * UserInfoPresenter each time the activity starts. The presenter calls back showUserInfo, which
 * caches the UserP. While the auth status is 0, tapping the status row opens CertificationActivity
 * with that user. A user with any other status sees their id number instead, and the tap does
 * nothing.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.presenter.UserInfoPresenter;
import com.app.ant.futures.view.UserInfoView;
import com.app.model.protocol.UserP;
import com.app.presenter.BasePresenter;

public class PersonalProfileActivity extends BaseSimpleCoreActivity implements View.OnClickListener,UserInfoView {

	private ImageView imgIcon;
	private TextView txtCertification;
    private TextView txtPhone;
    private UserInfoPresenter userInfoPresenter;
    private UserP user;
    private final int requestCode = 123;

    @Override
    public BasePresenter getPresenter() {
        return ensurePresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

	}

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("个人信息");
        setLeftPic(R.mipmap.icon_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtCertification = (TextView) this.findViewById(R.id.txt_personal_profile_certification);
        imgIcon = (ImageView) this.findViewById(R.id.image_personal_profile_icon);
        txtPhone = (TextView) this.findViewById(R.id.txt_personal_profile_phone);
        txtCertification.setOnClickListener(this);

    }
    
	public UserInfoPresenter ensurePresenter(){
        if(userInfoPresenter == null){
        	userInfoPresenter = new UserInfoPresenter(this);
        }
        return userInfoPresenter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from certification refreshes the status shown.
        userInfoPresenter.loadUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_personal_profile_certification:
                // user stays null until the first showUserInfo, so taps made before loading
                // finishes are ignored.
                if (user!=null) {
                    if (user.getAuth_status() == 0) {
                        goTo(CertificationActivity.class, user);
                    }
                }
                break;
        }
    }

    @Override
    public void showUserInfo(UserP userP) {
        user = userP;
        txtPhone.setText(userP.getMobile());
        // Status 0 shows the "not certified" label and the icon; any other value hides the icon
        // and shows the id number in the label.
        if (userP.getAuth_status() == 0) {
            txtCertification.setText("未认证");
            imgIcon.setVisibility(View.VISIBLE);
        } else {
            imgIcon.setVisibility(View.GONE);
            txtCertification.setText(userP.getId_no());
        }
    }
}
