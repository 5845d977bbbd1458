/*
 * Password login screen. initViews wires the buttons and three text watchers; the watchers set the
 * login button's selected state as a cue that the input looks valid. doLogin validates the phone
 * and password locally and hands them to PasswordLoginPresenter. On success the presenter calls
 * onLoginSuccess, which asks it for the main URL, and openMainWeb opens MainWebActivity with that
 * URL and closes this screen. doLogin and onLoginSuccess use the presenter field that getPresenter
 * creates.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.presenter.PasswordLoginPresenter;
import com.app.ant.futures.view.PasswordLoginView;
import com.app.model.page.WebForm;
import com.app.presenter.BasePresenter;
import com.app.util.PreferenceStore;
import com.app.helper.PhoneUtils;

/**
 * desc   : 登录
 */

public class LoginActivity extends BaseSimpleCoreActivity implements View.OnClickListener,
        PasswordLoginView {

    private ImageView pswToggleIcon, clearPhoneIcon;
    private TextView loginButton, registerButton, forgotPswButton;
    private EditText phoneEdit, pswEdit;
    /**
     * Holds the action for the next toggle tap, not the current display: it starts false,
     * onCreateContent masks the password and flips it to true, so the first tap reveals the text.
     */
    private boolean pswVisible = false;
    private PasswordLoginPresenter presenter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        initViews();
        // Same toggle logic as the click handler, run once so the field starts masked.
        pswToggleIcon.setSelected(pswVisible);
        if (pswVisible) {
            pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pswVisible = !pswVisible;
        } else {
            pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pswVisible = !pswVisible;
        }
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.edit_login_phone);
        pswEdit = (EditText) findViewById(R.id.edit_login_psw);
        clearPhoneIcon = (ImageView) findViewById(R.id.image_login_right_icon);
        pswToggleIcon = (ImageView) findViewById(R.id.image_login_psw_open);
        loginButton = (TextView) findViewById(R.id.txt_login);
        registerButton = (TextView) findViewById(R.id.txt_login_register_account);
        forgotPswButton = (TextView) findViewById(R.id.txt_login_forgot_psw);
        pswToggleIcon.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPswButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneText = phoneEdit.getText().toString().trim();
                String pswText = pswEdit.getText().toString().trim();
                // Selected when the trimmed phone has exactly 11 characters and the password at
                // least 6, for example an 11-digit number with "abcdef".
                if (phoneText.length() == 11 && pswText.length() > 5) {
                    loginButton.setSelected(true);
                } else {
                    loginButton.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pswEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneText = phoneEdit.getText().toString().trim();
                String pswText = pswEdit.getText().toString().trim();
                // Checks only that the phone is non-empty, not its length, so the button state
                // depends on which field changed last.
                if (!TextUtils.isEmpty(phoneText) && pswText.length() > 5) {
                    loginButton.setSelected(true);
                } else {
                    loginButton.setSelected(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Second watcher on the phone field: emptying the phone also empties the password.
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    pswEdit.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_login_psw_open:
                // The icon's selected state takes the value held before the flip.
                pswToggleIcon.setSelected(pswVisible);
                if (pswVisible) {
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pswVisible = !pswVisible;
                } else {
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pswVisible = !pswVisible;
                }
                // Moves the cursor to the end, since changing the transformation method resets the
                // selection.
                pswEdit.setSelection(pswEdit.length());
                break;
            case R.id.image_login_right_icon:
                // Emptying the phone also fires the watcher that clears the password.
                phoneEdit.setText("");
                break;
            case R.id.txt_login:
                doLogin();
                break;
            case R.id.txt_login_forgot_psw:
                goTo(ChangePswActivity.class);
                break;
            case R.id.txt_login_register_account:
                goTo(RegisterActivity.class);
                // Register replaces this screen instead of stacking on it.
                finish();
                break;
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created lazily on the first call; later calls return the same instance.
        if (presenter == null) {
            presenter = new PasswordLoginPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onLoginSuccess() {
        // Success doesn't navigate directly; the screen changes only when the presenter delivers
        // the URL through openMainWeb.
        presenter.loadMainUrl();
    }


    @Override
    public void openMainWeb(String url) {
        WebForm form = new WebForm();
        form.setUrl(url);
        goTo(MainWebActivity.class, form);
        finish();
    }

    private void doLogin() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        // Rejects only when isPhoneNumber is true and the length isn't 11; input for which
        // isPhoneNumber is false passes this check.
        if (PhoneUtils.isPhoneNumber(phone) && (phone.length() != 11)) {
            showToast("请输入正确手机号");
            return;
        }
        String psw = pswEdit.getText().toString().trim();
        if (TextUtils.isEmpty(psw)) {
            showToast("请输入密码");
            return;
        } else if (psw.length() < 6 || psw.length() > 32) {
            showToast("请设置6至32位密码");
            return;
        }
        presenter.loginByPassword(phone, psw);
        // The account is stored as soon as the request is made, before its result is known.
        PreferenceStore.getInstance().putString("LOGIN_ACCOUNT", phone);
    }
}
