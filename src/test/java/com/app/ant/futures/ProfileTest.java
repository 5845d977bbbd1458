/*
 * Tests the personal profile and the identity certification reached from it. setUp logs in and
 * opens the profile through the top-left button. The certify helper fills both fields, taps check
 * and returns the newest toast. The tests use it to see how each bad input is rejected, and to see
 * a good one return to the profile with the id shown.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.ant.futures.activity.CertificationActivity;
import com.app.ant.futures.activity.PersonalProfileActivity;
import com.app.model.RuntimeData;

import org.junit.Before;
import org.junit.Test;

/** The profile and the identity certification. */
public class ProfileTest extends PhoneCase {

    @Before
    public void setUp() throws Exception {
        phone.logIn();
        phone.tap("iv_top_left");
        phone.tap("layout_personal_information");
    }

    /**
     * toast() gives the latest toast of the run. Each call here is therefore read right after its
     * own tap.
     */
    private String certify(String name, String id) throws Exception {
        phone.type("edit_certification_name", name);
        phone.type("edit_certification_id", id);
        phone.tap("txt_certification_check");
        return phone.toast();
    }

    @Test
    public void certifiedIdReplacesUncertifiedOnTheProfile() throws Exception {
        assertEquals("13800000000", phone.text("txt_personal_profile_phone"));
        assertTrue(phone.shows("image_personal_profile_icon"));
        // A key that matches a TextView's text finds it. tap then climbs to its clickable parent.
        phone.tap("未认证");
        assertEquals(CertificationActivity.class, phone.top().getClass());

        phone.type("edit_certification_name", "张三");
        phone.type("edit_certification_id", "11010519491231002X");
        phone.tap("txt_certification_check");
        assertEquals(PersonalProfileActivity.class, phone.top().getClass());
        assertEquals("11010519491231002X", phone.text("txt_personal_profile_certification"));
        // Once certified, the icon beside the certification field is no longer shown.
        assertFalse(phone.shows("image_personal_profile_icon"));
        // Tapping the certified id must not open the certification screen again.
        phone.tap("txt_personal_profile_certification");
        assertEquals(PersonalProfileActivity.class, phone.top().getClass());
    }

    @Test
    public void eachWrongInputHasItsToast() throws Exception {
        phone.tap("未认证");
        // The inputs go one fault at a time: an empty name, a one-character name, an empty id,
        // then a 16-character id, two short of the 18 in the valid one.
        assertEquals("请填写名字", certify("", "11010519491231002X"));
        assertEquals("请填写正确的名字", certify("张", "11010519491231002X"));
        assertEquals("请填写你的身份证号", certify("张三", ""));
        assertEquals("请填写正确的身份证号", certify("张三", "1101051949123100"));
        assertEquals(CertificationActivity.class, phone.top().getClass());
    }
}
