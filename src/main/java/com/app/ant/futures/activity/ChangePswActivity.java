/*
 * Resets the password with an SMS code. The user enters a phone number, requests a code, and then
 * submits the code and a new password through LoginPresenter.login. The phoneNumber field
 * remembers which number the code was requested for, and submitChange refuses any other number.
 * onSmsSent starts a countdown on the request label, and three text watchers keep the submit
 * button's selected state in step with the inputs.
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
import android.widget.TextView;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.ant.futures.R;
import com.app.ant.futures.presenter.LoginPresenter;
import com.app.ant.futures.view.LoginView;
import com.app.model.page.WebForm;
import com.app.model.protocol.bean.BaseForm;
import com.app.presenter.BasePresenter;
import com.app.helper.PhoneUtils;
import com.app.widget.VerifyCountDownTimer;

public class ChangePswActivity extends BaseSimpleCoreActivity implements View.OnClickListener, LoginView {

    private EditText phoneEdit;
    private EditText verifyEdit;
    private EditText newPswEdit;
    private TextView getVerifyView;
    private TextView changePswView;
    private ImageView clearIcon;
    private ImageView canSeeIcon;
    private LoginPresenter presenter;
    /**
     * Set by requestVerifyCode to the trimmed number entered when a code was requested;
     * submitChange requires it to be non-empty and equal to the current input.
     */
    private String phoneNumber;
    private VerifyCountDownTimer countDownTimer;
    /**
     * Holds the state the next toggle will apply, not the current one. It starts false;
     * addViewAction masks the password and flips it to true, so the first tap on the eye icon
     * shows the text and sets it back to false.
     */
    private boolean passwordVisible = false;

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
        setTitle("修改密码");
        setLeftPic(R.mipmap.icon_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Uses canSeeIcon and newPswEdit, so initViews must have run first. With the initial false
        // value this unselects the icon that initViews selected, masks the password and leaves the
        // flag true.
        canSeeIcon.setSelected(passwordVisible);
        if (passwordVisible) {
            newPswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordVisible = !passwordVisible;
        } else {
            newPswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordVisible = !passwordVisible;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.image_change_right:
                // The clear icon empties only the phone field; the watcher then unselects the
                // submit button because the length is no longer 11.
                phoneEdit.setText("");
                break;
            case R.id.image_change_can_see:
                // A selected icon means the password is shown. With the flag true, the icon is
                // selected, the text is shown plainly and the flag turns false; the next tap
                // reverses all three.
                canSeeIcon.setSelected(passwordVisible);
                if (passwordVisible) {
                    newPswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = !passwordVisible;
                } else {
                    newPswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = !passwordVisible;
                }
                // Puts the caret at the end of the text after the transformation changes, so
                // typing continues after the last character.
                newPswEdit.setSelection(newPswEdit.length());
                break;
            case R.id.txt_change_get_verify:
                showToast("获取验证码");
                // The toast above appears on every tap, but a request is made only while the label
                // reads one of the two request texts. Any other label text makes the tap do
                // nothing more.
                if (getVerifyView.getText().toString().trim().equals("获取验证码") || getVerifyView.getText().toString().trim().equals("重新获取验证码")) {
                    requestVerifyCode();
                    // Focus moves to the code field even when requestVerifyCode rejected the
                    // number.
                    focusEditText(ChangePswActivity.this, verifyEdit);
                }
                break;
            case R.id.txt_change_psw:
                submitChange();
                break;
            default:
                break;

        }
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.edit_change_phone);
        verifyEdit = (EditText) findViewById(R.id.edit_change_verify);
        newPswEdit = (EditText) findViewById(R.id.edit_change_new_psw);
        getVerifyView = (TextView) findViewById(R.id.txt_change_get_verify);
        changePswView = (TextView) findViewById(R.id.txt_change_psw);
        clearIcon = (ImageView) findViewById(R.id.image_change_right);
        canSeeIcon = (ImageView) findViewById(R.id.image_change_can_see);
        clearIcon.setOnClickListener(this);
        canSeeIcon.setOnClickListener(this);
        getVerifyView.setOnClickListener(this);
        changePswView.setOnClickListener(this);
        canSeeIcon.setSelected(true);

        // Each watcher rereads all three fields, so editing any one of them updates the button.
        // The button is selected when the phone has exactly 11 characters, the code is non-empty
        // and the password has more than 5 characters; for example, 11 digits, code 1234 and
        // password abc123 select it. The state is only visual, because a click still goes through
        // submitChange's own checks.
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = phoneEdit.getText().toString().trim();
                String verify = verifyEdit.getText().toString().trim();
                String password = newPswEdit.getText().toString().trim();
                if (number.length() == 11 && !TextUtils.isEmpty(verify) && password.length() > 5) {
                    changePswView.setSelected(true);
                } else {
                    changePswView.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = phoneEdit.getText().toString().trim();
                String verify = verifyEdit.getText().toString().trim();
                String password = newPswEdit.getText().toString().trim();
                if (number.length() == 11 && !TextUtils.isEmpty(verify) && password.length() > 5) {
                    changePswView.setSelected(true);
                } else {
                    changePswView.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newPswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = phoneEdit.getText().toString().trim();
                String verify = verifyEdit.getText().toString().trim();
                String password = newPswEdit.getText().toString().trim();
                if (number.length() == 11 && !TextUtils.isEmpty(verify) && !TextUtils.isEmpty(password) && password.length() > 5) {
                    changePswView.setSelected(true);
                } else {
                    changePswView.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onLoginSuccess() {
        showToast("修改成功");
        // The login screen gets a form flagged isOpenNewTask, and finish removes this screen so
        // that back does not return to it.
        BaseForm form = new BaseForm();
        form.isOpenNewTask = true;
        goTo(LoginActivity.class, form);
        finish();

    }

    @Override
    public void onSmsSent() {
        // A 60000 ms total with a 1000 ms interval gives a 60-second countdown on the request
        // label that ticks once a second.
        countDownTimer = new VerifyCountDownTimer(getVerifyView, 60000, 1000);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void requestVerifyCode() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            this.showToast("请输入手机号");
        } else {
            // The number is stored before the format check, so even a number rejected below
            // becomes the one submitChange compares against.
            phoneNumber = phoneEdit.getText().toString().trim();
            if (PhoneUtils.isPhoneNumber(phoneEdit.getText().toString().trim())) {
                // After the send request, the label's color changes and it is made non-focusable;
                // the countdown starts only when the presenter calls onSmsSent.
                presenter.sendSmsCode(phoneNumber);
                getVerifyView.setTextColor(0xff999999);
                getVerifyView.setFocusable(false);
            } else {
                this.showToast("请输入正确的手机号");
            }
        }
    }

    private void submitChange() {
        // Checks stop at the first failure: phone entered, code requested, phone unchanged since
        // the request, code entered, code exactly 4 characters, password entered, password 6 to 11
        // characters. A 5-character password such as abc12 gets the 6 to 11 toast; passing every
        // check sends the stored phoneNumber, the code and the password.
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            this.showToast("请输入手机号");
        } else if (TextUtils.isEmpty(phoneNumber)) {
            this.showToast("请先获取验证码");
        } else if (!phoneEdit.getText().toString().trim().equals(phoneNumber)) {
            this.showToast("请输入获取验证码的手机号");
        } else if (TextUtils.isEmpty(verifyEdit.getText().toString().trim())) {
            this.showToast("请输入验证码");
        } else if (verifyEdit.getText().toString().trim().length() != 4) {
            this.showToast("请输入正确验证码");
        } else if (TextUtils.isEmpty(newPswEdit.getText().toString().trim())) {
            this.showToast("请输入密码");
        } else if (newPswEdit.getText().toString().trim().length() < 6 || newPswEdit.getText().toString().trim().length() > 11) {
            this.showToast("请设置6至11位密码");
        } else {
            presenter.login(phoneNumber, verifyEdit.getText().toString().trim(), newPswEdit.getText().toString().trim());
        }
    }

    /**
     * Creates the presenter on the first call. requestVerifyCode and submitChange use the field
     * directly, so they rely on getPresenter having called this.
     */
    public LoginPresenter getPresenterInstance() {
        if (presenter == null) {
            presenter = new LoginPresenter(this);
        }
        return presenter;
    }


    @Override
    public void onSessionExpiredOpenUrl(String url) {
        // Opens the URL received from the presenter in MainWebActivity and closes this screen.
        WebForm  form = new WebForm();
        form.setUrl(url);
        goTo(MainWebActivity.class, form);
        finish();
    }

    /*将焦点强制转移到EditText中*/
    public static void focusEditText(ChangePswActivity activity, EditText view) {
        // The view is made focusable in both touch and non-touch modes before requestFocus, since
        // a view that is not focusable cannot take focus. The window is then asked to keep the
        // soft keyboard visible.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
