/*
 * Tests the consult thread screen and the server rules behind threads. One test seeds a thread of
 * twelve talks, opens it from the user centre and checks paging, sides, read marking, sending text
 * and sending a photo. The other test calls the stub API directly to check that threads are unique
 * per user, hospital and doctor, that a doctor must belong to the chosen hospital, and that only
 * the thread's owner can read or post. Helpers read the newest adapter item and send text by
 * pressing Enter in the input box.
 */
package com.zenmelia.yimei.activity.consult;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HackyPhotoViewActivity;
import com.zenmelia.yimei.activity.user.MyConsultListActivity;
import com.zenmelia.yimei.model.TalkInfo;

import org.junit.Test;

import java.util.List;

import clinic.stub.ConsultApi;

public class ConsultDetailActivityTest extends AppTest {

    /**
     * Returns the adapter's last item, which is the newest talk since the list runs oldest to
     * newest. Fails on an empty adapter, as index -1 is out of range.
     */
    private static TalkInfo last(ListView lv) {
        return (TalkInfo) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
    }

    private static void send(EditText et, String text) {
        et.setText(text);
        // Sending is bound to an Enter key-down on the input, so no send button is clicked.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void threadShowsBothSidesPagesOlderAndSends() throws Exception {
        logIn();
        // Eleven user talks (第1条 to 第11条) plus one doctor reply make twelve. The reply sits at
        // talks index 11 and starts unread.
        String thread = openThread("u1", "h2", "d4", "第1条");
        for (int i = 2; i <= 11; i++) {
            post("consultText", "userId", "u1", "consultId", thread, "content", "第" + i + "条");
        }
        ConsultApi.addDoctorReply(server().store(), thread, "您好，请问有什么可以帮您");
        JsonObject reply = server().store().talks.get(11);
        assertFalse(reply.get("read").getAsBoolean());

        MyConsultListActivity list = openFromUserCenter(R.id.rl_consult);
        ListView threads = (ListView) list.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> threads.getAdapter().getCount() == 1));
        threads.performItemClick(null, 0, 0);
        ConsultDetailActivity detail = follow(list);
        ListView lv = (ListView) detail.findViewById(R.id.lv_talk);
        // The first page holds 10 entries: the newest ten of twelve. So 第1条 and 第2条 are not loaded
        // yet.
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 10));
        // Newest at the bottom: the doctor's reply on the doctor's side, the user's own on the other.
        assertEquals("您好，请问有什么可以帮您", last(lv).getContent());
        View doctorRow = item(lv, 9);
        // The doctor's reply shows only the left avatar. The user's own talk, one row above, shows
        // only the right avatar.
        assertEquals(View.VISIBLE, doctorRow.findViewById(R.id.im_talk_left).getVisibility());
        assertEquals(View.GONE, doctorRow.findViewById(R.id.im_talk_right).getVisibility());
        View ownRow = item(lv, 8);
        assertEquals("第11条", ((TalkInfo) lv.getAdapter().getItem(8)).getContent());
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.im_talk_right).getVisibility());
        assertEquals(View.GONE, ownRow.findViewById(R.id.im_talk_left).getVisibility());
        // Opening the thread marks the doctor's reply read on the server.
        assertTrue(reply.get("read").getAsBoolean());

        // A header pull loads the older entries above.
        pull(lv, 600);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 12));
        assertEquals("第1条", ((TalkInfo) lv.getAdapter().getItem(0)).getContent());

        EditText et = (EditText) detail.findViewById(R.id.et_send_content);
        send(et, "  ");
        // Input of spaces only counts as empty and is refused with a toast.
        assertEquals("请输入您想说的话", latestToast());
        send(et, "好的，谢谢");
        assertTrue(idleUntil(() -> "好的，谢谢".equals(last(lv).getContent())));
        assertEquals("发送成功", latestToast());
        // After a send the list shows 10 entries again, so sending reloads the newest page instead
        // of appending to the twelve.
        assertEquals(10, lv.getAdapter().getCount());

        click(detail, R.id.im_send_image);
        byte[] photo = "jpeg-1".getBytes(UTF_8);
        addPhoto(detail, 1, photo);
        // Waits until the newest talk carries exactly one image path, then checks the Store holds
        // the sent bytes under that path.
        assertTrue(idleUntil(() -> last(lv).getImages() != null && last(lv).getImages().size() == 1));
        String path = last(lv).getImages().get(0);
        assertArrayEquals(photo, server().store().uploads.get(path));
        View imageRow = item(lv, 9);
        ((LinearLayout) imageRow.findViewById(R.id.ll_images)).getChildAt(0).performClick();
        HackyPhotoViewActivity viewer = follow(detail);
        // Tapping the thumbnail opens the photo viewer with that single path as its list.
        assertEquals(List.of(path), data(viewer.getIntent()).get("list"));
    }

    @Test
    public void oneThreadPerDoctorAndOnlyItsUserMayUseIt() throws Exception {
        String thread = openThread("u1", "h2", "d4", "你好");
        // Opening a thread again for the same user, hospital and doctor returns the same id and
        // adds no second consult.
        assertEquals(thread, openThread("u1", "h2", "d4", "还在吗"));
        assertEquals(1, server().store().consults.size());
        assertEquals("该医生不在所选医院", refusal("doConsultAD", "userId", "u1", "hospitalId", "h2",
                "doctorId", "d1", "caseId", "", "content", "你好"));
        // u2 is a copy of the first stored user under a new id, so it passes the user check but
        // owns no threads.
        JsonObject other = server().store().users.get(0).deepCopy();
        other.addProperty("_id", "u2");
        synchronized (server().store()) {
            server().store().users.add(other);
        }
        assertEquals(0, post("getUserConsult", "userId", "u2", "gotopage", "1").getAsJsonArray("data").size());
        for (String code : new String[]{"getConsultDetail", "consultText"}) {
            // Both reading and posting reject a thread that belongs to another user, with the same
            // not-found message.
            assertEquals("咨询不存在", refusal(code, "userId", "u2", "consultId", thread, "content", "x", "gotopage", "1"));
        }
        // An image post without a file part is refused, naming the missing parameter.
        assertEquals("缺少参数：file", refusal("consultImg", "userId", "u1", "consultId", thread));
    }
}
