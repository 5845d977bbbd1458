/*
 * Drives the message centre the way a user would, after a login. One test pages the list with pull
 * gestures. The other taps a message and checks its details, then checks the changed title colour
 * and the count on the personal page. setUp logs in and taps through to the centre, so each test
 * starts on that screen.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.app.ant.futures.activity.MessageCenterActivity;
import com.app.ant.futures.activity.MessageDetailsActivity;

import org.junit.Before;
import org.junit.Test;

/** The message centre and a message's details. */
public class MessagesTest extends PhoneCase {

    @Before
    public void setUp() throws Exception {
        phone.logIn();
        phone.tap("iv_top_left");
        phone.tap("layout_personal_message");
    }

    private int colour(String title) {
        return ((TextView) phone.find(title)).getCurrentTextColor();
    }

    @Test
    public void pagesLoadOnPullUpAndRefreshOnPullDown() throws Exception {
        ListView list = (ListView) phone.find("list");
        // The count holds one row besides the messages. The first page brings ten of them.
        assertEquals(1 + 10, list.getCount());
        assertEquals("年终活动开启", phone.text("txt_item_message_title"));
        // Selecting the last row scrolls to the end, so the pull-up (down false) asks for the next
        // page: 10 rows become 12.
        list.setSelection(list.getCount() - 1);
        phone.settle();
        phone.pull("message_center_pull_refresh", false);
        assertEquals(1 + 12, list.getCount());
        list.setSelection(list.getCount() - 1);
        phone.settle();
        // A second pull-up at the end adds nothing, so the list stays at 12.
        phone.pull("message_center_pull_refresh", false);
        assertEquals(1 + 12, list.getCount());
        // The list is scrolled far up first, so the pull-down starts at the top. The refresh then
        // keeps only the first page: 12 becomes 10.
        list.scrollListBy(-10000);
        phone.settle();
        phone.pull("message_center_pull_refresh", true);
        assertEquals(1 + 10, list.getCount());
    }

    @Test
    public void tappingAMessageMarksItReadAndOpensItsDetails() throws Exception {
        // The colour before the tap. After the details are seen it must be 0xff999999, while an
        // untapped title keeps 0xff333333.
        assertEquals(0xff333333, colour("原油库存数据"));
        phone.tap("原油库存数据");
        assertEquals(MessageDetailsActivity.class, phone.top().getClass());
        assertEquals("原油库存数据", phone.text("txt_message_title"));
        assertEquals("2026-12-11 20:15", phone.text("txt_message_time"));
        assertEquals("本周原油库存数据将于周三晚公布，请留意行情波动。", phone.text("txt_message_context"));

        phone.back();
        assertEquals(MessageCenterActivity.class, phone.top().getClass());
        assertEquals(0xff999999, colour("原油库存数据"));
        assertEquals(0xff333333, colour("年终活动开启"));
        phone.back();
        // The personal page's count is checked as text after backing out twice.
        assertEquals("11", phone.text("txt_personal_message_num"));
    }
}
