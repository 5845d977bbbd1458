/*
 * Runs phone-number sign-up: the user enters a phone number, an SMS code and a password, accepts
 * the agreement, and registers through RegisterPresenter. Requesting a code stores the phone
 * number in mobile, and once the presenter reports the SMS was sent (onSmsSent), a 60-second
 * countdown runs on the get-code label. submitRegistration checks the agreement, that the phone
 * still matches mobile, a 4-character code and a 6 to 11 character password before calling
 * register. After success the presenter's afterRegister takes over, and openUrl opens a web page
 * and closes this screen. Three text watchers highlight the register button only while the inputs
 * look complete.
 */
package com.app.ant.futures.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.presenter.RegisterPresenter;
import com.app.ant.futures.view.RegisterView;
import com.app.controller.AppController;
import com.app.model.page.WebForm;
import com.app.presenter.BasePresenter;
import com.app.helper.PhoneUtils;
import com.app.widget.VerifyCountDownTimer;

public class RegisterActivity extends BaseSimpleCoreActivity implements View.OnClickListener,RegisterView {

    private EditText edtPhone;
    private EditText edtPsw;
    private EditText edtVerify;
    private ImageView imgClear;
    private ImageView imgIsSee;
    private ImageView imgAgreement;
    private TextView txtGetVerify;
    private TextView txtAgreement;
    private TextView txtRegister;
    private LinearLayout lltLogin;

    /**
     * isSelected mirrors the agreement check box. isCanSee holds what the next eye-icon tap will
     * do: true means that tap reveals the password.
     */
    private boolean isSelected = false;
    private boolean isCanSee = false;

    private RegisterPresenter registerPresenter;

    /**
     * The phone number the last code was requested for; it stays null until then, and
     * submitRegistration compares the field against it.
     */
    private String mobile;

    /**
     * Created for each sent code and cancelled in onDestroy so it stops updating the label after
     * the screen closes.
     */
    private VerifyCountDownTimer mTimer;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
    }


    /**
     * Creates the presenter on the first call and returns the same instance afterwards.
     */
    @Override
    protected BasePresenter getPresenter() {
        if(registerPresenter == null){
            registerPresenter = new RegisterPresenter(this);
        }
        return registerPresenter;
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("注册");
        edtPhone = (EditText) this.findViewById(R.id.edit_register_phone);
        edtPsw = (EditText) this.findViewById(R.id.edit_register_psw);
        edtVerify = (EditText) this.findViewById(R.id.edit_register_verify);

        imgClear = (ImageView) this.findViewById(R.id.image_register_right_close);
        imgAgreement = (ImageView) this.findViewById(R.id.image_register_agreement_icon);
        imgIsSee = (ImageView) this.findViewById(R.id.image_register_is_can_see);

        txtGetVerify = (TextView) this.findViewById(R.id.txt_change_get_verify);
        txtAgreement = (TextView) this.findViewById(R.id.txt_register_agreement);
        txtRegister = (TextView) this.findViewById(R.id.txt_register);

        lltLogin = (LinearLayout) this.findViewById(R.id.layout_register_login);

        imgClear.setOnClickListener(this);
        imgAgreement.setOnClickListener(this);
        imgIsSee.setOnClickListener(this);
        txtGetVerify.setOnClickListener(this);
        txtAgreement.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        lltLogin.setOnClickListener(this);

        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strPhone = edtPhone.getText().toString().trim();
                String strVerify = edtVerify.getText().toString().trim();
                String strPsw = edtPsw.getText().toString().trim();
                // The button is highlighted when the trimmed phone is exactly 11 characters, the
                // code is non-empty and the password has more than 5 characters. For example,
                // "13800000000", "1234" and "abcdef" light it, while the password "abcde" does
                // not.
                if (strPhone.length() == 11 && !TextUtils.isEmpty(strVerify) && strPsw.length() > 5) {
                    txtRegister.setSelected(true);
                } else {
                    txtRegister.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strPhone = edtPhone.getText().toString().trim();
                String strVerify = edtVerify.getText().toString().trim();
                String strPsw = edtPsw.getText().toString().trim();
                // Same highlight rule as the phone watcher, re-checked whenever the code changes.
                if (strPhone.length() == 11 && !TextUtils.isEmpty(strVerify) && strPsw.length() > 5) {
                    txtRegister.setSelected(true);
                } else {
                    txtRegister.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strPhone = edtPhone.getText().toString().trim();
                String strVerify = edtVerify.getText().toString().trim();
                String strPsw = edtPsw.getText().toString().trim();
                // When the password changes, the phone only needs to be non-empty here, not
                // exactly 11 characters.
                if (!TextUtils.isEmpty(strPhone) && !TextUtils.isEmpty(strVerify) && !TextUtils.isEmpty(strPsw) && strPsw.length() > 5) {
                    txtRegister.setSelected(true);
                } else {
                    txtRegister.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // isCanSee is false at this point, so the icon starts unselected and the password masked,
        // and the flag becomes true so the first tap reveals the password.
        imgIsSee.setSelected(isCanSee);

        if(isCanSee){
            edtPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            isCanSee = false;
        }else{
            edtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            isCanSee = true;
        }
        // The button starts unhighlighted until one of the watchers fires.
        txtRegister.setSelected(false);

        // isSelected starts false, so this branch runs: the agreement box starts checked and
        // isSelected becomes true.
        if (isSelected) {
            imgAgreement.setSelected(false);
            isSelected = false;
        } else {
            imgAgreement.setSelected(true);
            isSelected = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_register_right_close:
                edtPhone.setText("");
                break;
            case R.id.image_register_agreement_icon:
                if (isSelected) {
                    imgAgreement.setSelected(false);
                    isSelected = false;
                } else {
                    imgAgreement.setSelected(true);
                    isSelected = true;
                }
                break;
            case R.id.image_register_is_can_see:
                // The icon takes the value from before the flip, so a selected icon means the
                // password is now visible.
                imgIsSee.setSelected(isCanSee);
                if(isCanSee){
                    edtPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isCanSee = false;
                }else{
                    edtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isCanSee = true;
                }
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                edtPsw.setSelection(edtPsw.length());
                break;
            case R.id.txt_register_agreement:
                onClickProtocol(v);
                break;
            case R.id.txt_change_get_verify:
                // only while no countdown is running
                if (txtGetVerify.getText().equals("获取验证码") || txtGetVerify.getText().equals("重新获取验证码")) {
                    focusEditText(RegisterActivity.this, edtVerify);
                    requestVerifyCode();
                }
                break;
            case R.id.layout_register_login:
                goTo(LoginActivity.class);
                finish();
                break;
            case R.id.txt_register:
                submitRegistration();
                break;
        }
    }

    /**
     * The trimmed phone is stored in mobile even when PhoneUtils rejects it. Only a valid number
     * sends the SMS and greys the label.
     */
    private void requestVerifyCode() {
        if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
            showToast("请输入手机号");
        } else {
            mobile = edtPhone.getText().toString().trim();
            if (PhoneUtils.isPhoneNumber(edtPhone.getText().toString().trim())) {
                registerPresenter.sendSmsCode(mobile);
                // Opaque grey in ARGB form; the leading ff sets full alpha.
                txtGetVerify.setTextColor(0xff999999);
                txtGetVerify.setFocusable(false);
            } else {
                showToast("请输入正确的手机号");
            }
        }
    }

    @Override
    public void onRegisterSuccess() {
        registerPresenter.afterRegister();
    }

    @Override
    public void onSmsSent() {
        // 60000 ms in total with 1000 ms ticks gives sixty one-second updates of the label.
        mTimer = new VerifyCountDownTimer(txtGetVerify, 60000, 1000);
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a code has been sent.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void startRequestData() {
        super.startRequestData();
        showProgress("请求中......");
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        hideProgress();
    }

    public void onClickProtocol(View view) {
        // Opens the registration agreement through AppController's URL routing.
        AppController.getInstance().gotoUrl("url://m/product_channels/reg_agreement");
    }

    /**
     * The checks run in order, and the first failure shows a toast and stops. Password length must
     * be between 6 and 11 characters inclusive. For example, with the agreement accepted and the
     * phone matching mobile, a code of "123" stops at the code-length check.
     */
    private void submitRegistration() {
        if (!isSelected) {
            showToast("未同意协议");
            return;
        }
        if (TextUtils.isEmpty(edtPhone.getText().toString().trim())) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast("请先获取验证码");
            return;
        }
        // Rejects a phone number edited after the code was requested.
        if (!edtPhone.getText().toString().trim().equals(mobile)) {
            showToast("请输入获取验证码的手机号");
            return;
        }
        if (TextUtils.isEmpty(edtVerify.getText().toString().trim())) {
            showToast("请输入验证码");
            return;
        }
        if (edtVerify.getText().toString().trim().length() != 4) {
            showToast("请输入正确验证码");
            return;
        }
        if (TextUtils.isEmpty(edtPsw.getText().toString().trim())) {
            showToast("请输入密码");
            return;
        }
        if ((edtPsw.getText().toString().trim().length() < 6 || edtPsw.getText().toString().trim().length() > 11)) {
            showToast("请设置6至11位密码");
            return;
        }

        registerPresenter.register(mobile, edtVerify.getText().toString().trim(), edtPsw.getText().toString().trim());
    }

    /**
     * Shows the URL in MainWebActivity and closes this screen.
     */
    @Override
    public void openUrl(String url) {
        WebForm form = new WebForm();
        form.setUrl(url);
        goTo(MainWebActivity.class, form);
        finish();
    }

    /**
     * Makes the field focusable, focuses it and forces the soft keyboard to show; the flag is ORed
     * with itself, so only that one flag is set.
     */
    public static void focusEditText(final RegisterActivity activity, final EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
