/*
 * Collects a real name and an ID card number, checks them locally and submits them through
 * PasswordUpdatePresenter.updatePassword. The check button calls verifyInput, which stops at the
 * first failing rule with a toast. The presenter's startRequestData and requestDataFinish
 * callbacks drive the progress indicator, and the screen closes when the presenter calls
 * onPasswordChanged.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.presenter.PasswordUpdatePresenter;
import com.app.ant.futures.view.ChangePasswordView;
import com.app.presenter.BasePresenter;
import com.app.helper.PhoneUtils;

//实名认证
public class CertificationActivity extends BaseSimpleCoreActivity implements View.OnClickListener, ChangePasswordView {

    private EditText nameEdit;
    private EditText idEdit;
    private TextView checkView;
    private PasswordUpdatePresenter presenter;


    @Override
    public BasePresenter getPresenter() {
        return getPresenterInstance();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        initViews();
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        checkView.setOnClickListener(this);
        setTitle("身份认证");
        setLeftPic(R.mipmap.icon_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Creates the presenter on first use. verifyInput reads the field directly, so submission
     * needs this to have run first; getPresenter does that.
     */
    public PasswordUpdatePresenter getPresenterInstance() {
        if (presenter == null) {
            presenter = new PasswordUpdatePresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_certification_check) {
            verifyInput();
        }
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.edit_certification_name);
        idEdit = (EditText) findViewById(R.id.edit_certification_id);
        checkView = (TextView) findViewById(R.id.txt_certification_check);


    }

    /**
     * 校验姓名和身份证号，通过后提交认证
     */
    private void verifyInput() {
        String name = nameEdit.getText().toString().trim();
        String idNumber = idEdit.getText().toString().trim();

        // Rules run in order, and only the first failure is reported: name present, name 2 to 10
        // characters after trimming, ID present, ID accepted by PhoneUtils.isIdCard. A
        // one-character name such as 张 stops at the length rule.
        if (TextUtils.isEmpty(name)) {
            this.showToast("请填写名字");
        } else if (name.length() < 2 || name.length() > 10) {
            this.showToast("请填写正确的名字");
        } else if (TextUtils.isEmpty(idNumber)) {
            this.showToast("请填写你的身份证号");
        } else if (!PhoneUtils.isIdCard(idNumber)) {
            this.showToast("请填写正确的身份证号");
        } else {
            presenter.updatePassword(name, idNumber);
        }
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

    /**
     * Called by the presenter after a submission; the screen just closes.
     */
    @Override
    public void onPasswordChanged() {
        finish();
    }


}
