/*
 * Covers u1's message centre against the server's store. Messages are listed newest first, with a
 * dot for unread ones. Opening a message shows its detail page, and a long press deletes it after
 * confirmation. The second test checks that listing messages clears the user centre's unread mark,
 * and that the server refuses an unknown message or user. Store counts are read afterwards to
 * confirm that only the intended message was removed.
 */
package com.zenmelia.yimei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import clinic.stub.Store;

/** The user's site messages. */
public class MsgCenterTest extends AppTest {

    @Test
    public void messagesShowReadMarksOpenAndDelete() {
        MsgCenterActivity screen = openFromUserCenter(R.id.rl_message);
        ListView lv = screen.findViewById(R.id.lv_doctor);
        rows(lv, 2);
        // Newest first: n3 unread (dot), n4 read (no dot).
        assertEquals("您的咨询已有医生回复", text(lv.getChildAt(0), R.id.tv_title));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.im_msg_dot).getVisibility());
        assertEquals("服务记录功能上线", text(lv.getChildAt(1), R.id.tv_title));
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.im_msg_dot).getVisibility());

        // Opening n3 shows its title, date and HTML body in the WebView. Back on the list, n3's
        // dot is gone, so opening a message marks it read.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        MsgDetailActivity detail = follow(screen);
        assertEquals("您的咨询已有医生回复", text(detail, R.id.tv_msg_title));
        assertEquals("2024-06-03 16:45:00", text(detail, R.id.tv_date));
        assertEquals("<p>请在“我的咨询”中查看医生的回复。</p>",
                shadowOf((WebView) detail.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data);
        assertTrue(idleUntil(() -> lv.getChildAt(0).findViewById(R.id.im_msg_dot).getVisibility() == View.GONE));

        // A long press on n4 starts no detail screen; it asks for confirmation and, once
        // confirmed, removes n4 from both the list and the store.
        longPress(lv, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
        confirm("是否删除消息");
        rows(lv, 1);
        assertEquals("您的咨询已有医生回复", text(lv.getChildAt(0), R.id.tv_title));
        assertNull(Store.byId(server().store().messages, "n4"));
    }

    @Test
    public void listingMarksReadAndDeleteKeepsToOwner() throws IOException {
        logIn();
        HomeActivity home = launch();
        UserCenterActivity centre = open(home, R.id.tv_right);
        // The dot must show before the message list is opened, so the later GONE can only come
        // from listing.
        assertTrue(idleUntil(() -> centre.findViewById(R.id.im_msg_dot).getVisibility() == View.VISIBLE));
        MsgCenterActivity screen = open(centre, R.id.rl_message);
        rows(screen.findViewById(R.id.lv_doctor), 2);

        // Listed messages count as read: the user centre's mark is gone next time.
        UserCenterActivity again = open(home, R.id.tv_right);
        // The centre reloads its unread state behind a loading dialog. The dot is read only after
        // that dialog closes.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(View.GONE, again.findViewById(R.id.im_msg_dot).getVisibility());

        // n1 is refused for u1 as not existing. The count of 4 shows that neither refusal deleted
        // anything.
        assertEquals("该消息不存在", refusal("deleteMessage", "userId", "u1", "contentId", "n1"));
        assertEquals("用户不存在，请重新登录", refusal("getMessage", "userId", "nobody"));
        assertEquals(4, server().store().messages.size());
    }
}
