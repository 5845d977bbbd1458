/*
 * Checks the about screen, reached by logging in and tapping through the personal page, for its
 * contact values, the hidden view_qq_flock and the version name. Also checks that the agreement
 * screen shows its title in the configured theme colour and that its back button leaves no
 * activity open.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.app.ant.futures.activity.AgreementActivity;
import com.app.model.RuntimeData;

import org.junit.Test;

/** The about screen and the agreement screen. */
public class AboutTest extends PhoneCase {

    @Test
    public void aboutShowsTheChannelsThatHaveAValueAndTheVersionName() throws Exception {
        phone.logIn();
        phone.tap("iv_top_left");
        phone.tap("layout_personal_about_us");

        assertEquals("关于我们", phone.text("txt_top_center"));
        assertEquals("400-820-8820", phone.text("txt_about_service_phone"));
        assertEquals("mayiqihuo", phone.text("txt_about_weixin_no"));
        assertEquals("bd@mayiqihuo.example", phone.text("txt_about_cooperation_email"));
        assertEquals("021-60001234", phone.text("txt_about_cooperation_phone_number"));
        assertFalse(phone.shows("view_qq_flock"));
        // Compared with the installed package's versionName, so the test does not depend on a
        // fixed number.
        assertEquals(phone.app.getPackageManager().getPackageInfo(phone.app.getPackageName(), 0).versionName,
                phone.text("txt_about_ver"));
    }

    @Test
    public void agreementShowsItsTitleAndBackCloses() throws Exception {
        // Set before the screen opens; the title bar is then expected to carry it as 0xFFE64340,
        // the same colour with full alpha.
        RuntimeData.getInstance().getConfig().themeColor = "#E64340";
        phone.open(new Intent(phone.app, AgreementActivity.class));
        assertEquals("注册协议", phone.text("txt_top_center"));
        assertEquals(0xFFE64340, ((ColorDrawable) phone.find("layout_title").getBackground()).getColor());
        phone.tap("iv_top_left");
        assertNull(phone.top());
    }
}
