/*
 * Drives the account screens through the phone helper against the test server: log-in,
 * registration with an SMS code, the code countdown, the agreement link and password reset. setUp
 * marks the app as launched and expects launch to land on LoginActivity, so every test starts
 * there. The validation tests walk the fields in the order the screen checks them, and the says
 * helper proves each step by the toast it reads. Each of these tests ends with an answer only the
 * server can give.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.activity.WebActivity;
import com.app.ant.futures.activity.ChangePswActivity;
import com.app.ant.futures.activity.LoginActivity;
import com.app.ant.futures.activity.MainWebActivity;
import com.app.ant.futures.activity.RegisterActivity;
import com.app.model.RuntimeData;
import com.app.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log-in, registration and password reset. */
public class AccountTest extends PhoneCase {
    /**
     * An account the server already has registered, accepting the password 123456.
     */
    private static final String USER = "13800000000";

    @Before
    public void setUp() throws Exception {
        RuntimeData.getInstance().setLaunched(true);
        assertEquals(phone.screen(), LoginActivity.class, phone.launch().getClass());
    }

    /**
     * Resets Robolectric's toast record first, so a toast left from an earlier step cannot pass
     * the check; the screen dump is the failure message.
     */
    private void says(String button, String toast) throws Exception {
        ShadowToast.reset();
        phone.tap(button);
        assertEquals(phone.screen(), toast, phone.toast());
    }

    private void logIn(String mobile, String psw) throws Exception {
        phone.type("edit_login_phone", mobile);
        phone.type("edit_login_psw", psw);
        phone.tap("txt_login");
    }

    @Test
    public void logInWithTheRightPasswordOpensTheMainWebScreen() throws Exception {
        logIn(USER, "123456");
        assertEquals(phone.screen(), MainWebActivity.class, phone.top().getClass());
        // Only the main web screen remains; the log-in screen has been closed.
        assertEquals(1, phone.stack.size());
        assertTrue(phone.webUrl().endsWith("/m/products/1"));
        assertTrue(RuntimeData.getInstance().isLoggedIn());
        // The account is remembered under LOGIN_ACCOUNT.
        assertEquals(USER, PreferenceStore.getInstance().getString("LOGIN_ACCOUNT", null));
    }

    @Test
    public void logInChecksItsFieldsAndShowsTheServersReason() throws Exception {
        says("txt_login", "请输入手机号");
        phone.type("edit_login_phone", USER);
        says("txt_login", "请输入密码");
        phone.type("edit_login_psw", "12345");
        says("txt_login", "请设置6至32位密码");
        // 32 characters pass the local 6 to 32 length check, so the request reaches the server,
        // which rejects the password.
        phone.type("edit_login_psw", "12345678901234567890123456789012");
        says("txt_login", "密码错误");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertFalse(RuntimeData.getInstance().isLoggedIn());
    }

    @Test
    public void registerWithTheSmsCodeOpensTheMainWebScreen() throws Exception {
        // tap accepts visible text as well as a view id.
        phone.tap("注册账号");
        assertEquals(RegisterActivity.class, phone.top().getClass());
        phone.type("edit_register_phone", "13912345678");
        phone.tap("获取验证码");
        // lastSmsCode reads the code the server issued for that number, or null if none was sent.
        phone.type("edit_register_verify", server.lastSmsCode("13912345678"));
        phone.type("edit_register_psw", "abcdef");
        phone.tap("txt_register");
        assertEquals(phone.screen(), MainWebActivity.class, phone.top().getClass());
        assertEquals(1, phone.stack.size());
        assertTrue(phone.webUrl().endsWith("/m/products/1"));
        assertTrue(RuntimeData.getInstance().isLoggedIn());
    }

    @Test
    public void getCodeChecksThePhoneAndCountsDownSixtySeconds() throws Exception {
        phone.tap("注册账号");
        says("获取验证码", "请输入手机号");
        phone.type("edit_register_phone", "12345678901");
        says("获取验证码", "请输入正确的手机号");
        assertNull(server.lastSmsCode("12345678901"));

        phone.type("edit_register_phone", "13912345678");
        phone.tap("获取验证码");
        assertNotNull(server.lastSmsCode("13912345678"));
        // The button reads Ns后重新获取; allowing at least 59 covers a tick having passed since the
        // tap.
        int left = Integer.parseInt(phone.text("txt_change_get_verify").replace("s后重新获取", ""));
        assertTrue(left >= 59);
        phone.waitMs(1000);
        assertEquals((left - 1) + "s后重新获取", phone.text("txt_change_get_verify"));
        phone.type("edit_register_phone", "13912340000");
        // While counting down, the button sends nothing, even for a new number.
        phone.tap("txt_change_get_verify");
        assertNull(server.lastSmsCode("13912340000"));

        // After the full 60 seconds, the button offers a new code again and sends it.
        phone.waitMs(60000);
        assertEquals("重新获取验证码", phone.text("txt_change_get_verify"));
        phone.tap("重新获取验证码");
        assertNotNull(server.lastSmsCode("13912340000"));
    }

    @Test
    public void registrationChecksEveryFieldAndShowsTheServersReasons() throws Exception {
        phone.tap("注册账号");
        // The agreement starts accepted: one tap unticks it, and the second tap ticks it again.
        phone.tap("image_register_agreement_icon");
        says("txt_register", "未同意协议");
        phone.tap("image_register_agreement_icon");
        says("txt_register", "请输入手机号");
        phone.type("edit_register_phone", "13912345678");
        says("txt_register", "请先获取验证码");
        phone.tap("获取验证码");
        String code = server.lastSmsCode("13912345678");
        phone.type("edit_register_phone", "13912340000");
        // The phone must stay the one the code was sent to.
        says("txt_register", "请输入获取验证码的手机号");
        phone.type("edit_register_phone", "13912345678");
        says("txt_register", "请输入验证码");
        phone.type("edit_register_verify", "123");
        says("txt_register", "请输入正确验证码");
        // Picks a code of the right length that is sure to differ from the real one.
        phone.type("edit_register_verify", code.equals("0000") ? "1111" : "0000");
        says("txt_register", "请输入密码");
        phone.type("edit_register_psw", "12345");
        // Registration allows 6 to 11 characters, fewer than log-in's 32.
        says("txt_register", "请设置6至11位密码");
        phone.type("edit_register_psw", "12345678901");
        says("txt_register", "验证码错误");

        // Waits out the countdown so a code can be requested for the already registered USER.
        phone.waitMs(60000);
        phone.type("edit_register_phone", USER);
        phone.tap("重新获取验证码");
        phone.type("edit_register_verify", server.lastSmsCode(USER));
        says("txt_register", "该手机号已注册");
        assertEquals(RegisterActivity.class, phone.top().getClass());
        assertFalse(RuntimeData.getInstance().isLoggedIn());
    }

    @Test
    public void theAgreementLinkOpensTheAgreementPage() throws Exception {
        phone.tap("注册账号");
        phone.tap("txt_register_agreement");
        assertEquals(phone.screen(), WebActivity.class, phone.top().getClass());
        // The URL doubles as the failure message.
        assertTrue(phone.webUrl(), phone.webUrl().contains("/m/product_channels/reg_agreement?"));
        phone.back();
        assertEquals(RegisterActivity.class, phone.top().getClass());
    }

    @Test
    public void passwordResetLetsTheNewPasswordInAndKeepsTheOldOneOut() throws Exception {
        phone.tap("忘记密码");
        assertEquals(ChangePswActivity.class, phone.top().getClass());
        phone.type("edit_change_phone", USER);
        phone.tap("获取验证码");
        phone.type("edit_change_verify", server.lastSmsCode(USER));
        phone.type("edit_change_new_psw", "654321");
        says("txt_change_psw", "修改成功");
        // A successful reset returns to a log-in screen alone on the stack.
        assertEquals(phone.screen(), LoginActivity.class, phone.top().getClass());
        assertEquals(1, phone.stack.size());

        phone.type("edit_login_phone", USER);
        phone.type("edit_login_psw", "123456");
        says("txt_login", "密码错误");
        logIn(USER, "654321");
        assertEquals(phone.screen(), MainWebActivity.class, phone.top().getClass());
    }

    @Test
    public void passwordResetChecksEveryFieldAndShowsTheServersReasons() throws Exception {
        phone.tap("忘记密码");
        says("获取验证码", "请输入手机号");
        phone.type("edit_change_phone", "12345678901");
        // Before any code is requested, submitting reports the missing code even with a malformed
        // number, which only the code button checks.
        says("txt_change_psw", "请先获取验证码");
        says("获取验证码", "请输入正确的手机号");
        phone.type("edit_change_phone", "13912345678");
        phone.tap("获取验证码");
        String code = server.lastSmsCode("13912345678");
        assertTrue(phone.text("txt_change_get_verify").endsWith("s后重新获取"));
        phone.type("edit_change_phone", USER);
        says("txt_change_psw", "请输入获取验证码的手机号");
        phone.type("edit_change_phone", "");
        // An empty phone is reported before the mismatch with the code's number.
        says("txt_change_psw", "请输入手机号");
        phone.type("edit_change_phone", "13912345678");
        says("txt_change_psw", "请输入验证码");
        phone.type("edit_change_verify", "123");
        says("txt_change_psw", "请输入正确验证码");
        phone.type("edit_change_verify", code);
        says("txt_change_psw", "请输入密码");
        phone.type("edit_change_new_psw", "123456789012");
        says("txt_change_psw", "请设置6至11位密码");
        phone.type("edit_change_new_psw", "654321");
        // Passes every local check; the server refuses because 13912345678 has no account.
        says("txt_change_psw", "该手机号未注册");

        phone.waitMs(60000);
        phone.type("edit_change_phone", USER);
        phone.tap("重新获取验证码");
        // A fresh code for USER is requested, then a wrong one is typed, so the server rather than
        // the local checks rejects it.
        phone.type("edit_change_verify", server.lastSmsCode(USER).equals("0000") ? "1111" : "0000");
        says("txt_change_psw", "验证码错误");
        assertEquals(ChangePswActivity.class, phone.top().getClass());
    }
}
