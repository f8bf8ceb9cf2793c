package com.zenmelia.yimei.activity.consult;

import static com.zenmelia.yimei.activity.consult.ConsultSteps.addPhoto;
import static com.zenmelia.yimei.activity.consult.ConsultSteps.openThread;
import static com.zenmelia.yimei.activity.consult.ConsultSteps.post;
import static com.zenmelia.yimei.activity.consult.ConsultSteps.pullDown;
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
import com.zenmelia.yimei.activity.user.MyConsultListTest;
import com.zenmelia.yimei.model.TalkInfo;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import clinic.stub.ConsultApi;

public class ConsultDetailActivityTest extends AppTest {

    private static TalkInfo last(ListView lv) {
        return (TalkInfo) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
    }

    private static void send(EditText et, String text) {
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void threadShowsBothSidesPagesOlderAndSends() throws Exception {
        logIn();
        String thread = openThread("h2", "d4", "第1条");
        for (int i = 2; i <= 11; i++) {
            post("consultText", "userId", "u1", "consultId", thread, "content", "第" + i + "条");
        }
        ConsultApi.addDoctorReply(server().store(), thread, "您好，请问有什么可以帮您");
        JsonObject reply = server().store().talks.get(11);
        assertFalse(reply.get("read").getAsBoolean());

        MyConsultListActivity list = MyConsultListTest.openMyConsults();
        ListView threads = (ListView) list.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> threads.getAdapter().getCount() == 1));
        threads.performItemClick(null, 0, 0);
        ConsultDetailActivity detail = follow(list);
        ListView lv = (ListView) detail.findViewById(R.id.lv_talk);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 10));
        // Newest at the bottom: the doctor's reply on the doctor's side, the user's own on the other.
        assertEquals("您好，请问有什么可以帮您", last(lv).getContent());
        View doctorRow = lv.getAdapter().getView(9, null, lv);
        assertEquals(View.VISIBLE, doctorRow.findViewById(R.id.im_talk_left).getVisibility());
        assertEquals(View.GONE, doctorRow.findViewById(R.id.im_talk_right).getVisibility());
        View ownRow = lv.getAdapter().getView(8, null, lv);
        assertEquals("第11条", ((TalkInfo) lv.getAdapter().getItem(8)).getContent());
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.im_talk_right).getVisibility());
        assertEquals(View.GONE, ownRow.findViewById(R.id.im_talk_left).getVisibility());
        assertTrue(reply.get("read").getAsBoolean());

        // A header pull loads the older entries above.
        pullDown(detail.findViewById(R.id.pull_refresh_view), lv);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 12));
        assertEquals("第1条", ((TalkInfo) lv.getAdapter().getItem(0)).getContent());

        EditText et = (EditText) detail.findViewById(R.id.et_send_content);
        send(et, "  ");
        assertEquals("请输入您想说的话", latestToast());
        send(et, "好的，谢谢");
        assertTrue(idleUntil(() -> "好的，谢谢".equals(last(lv).getContent())));
        assertEquals("发送成功", latestToast());
        assertEquals(10, lv.getAdapter().getCount());

        detail.findViewById(R.id.im_send_image).performClick();
        byte[] photo = addPhoto(detail, 1);
        assertTrue(idleUntil(() -> last(lv).getImages() != null && last(lv).getImages().size() == 1));
        String path = last(lv).getImages().get(0);
        assertArrayEquals(photo, server().store().uploads.get(path));
        View imageRow = lv.getAdapter().getView(9, null, lv);
        ((LinearLayout) imageRow.findViewById(R.id.ll_images)).getChildAt(0).performClick();
        HackyPhotoViewActivity viewer = follow(detail);
        Map<?, ?> data = (Map<?, ?>) viewer.getIntent().getSerializableExtra("data");
        assertEquals(List.of(path), data.get("list"));
    }

    @Test
    public void oneThreadPerDoctorAndOnlyItsUserMayUseIt() throws Exception {
        String thread = openThread("h2", "d4", "你好");
        assertEquals(thread, openThread("h2", "d4", "还在吗"));
        assertEquals(1, server().store().consults.size());
        assertEquals("该医生不在所选医院", post("doConsultAD", "userId", "u1", "hospitalId", "h2",
                "doctorId", "d1", "caseId", "", "content", "你好").get("errorMsg").getAsString());
        JsonObject other = server().store().users.get(0).deepCopy();
        other.addProperty("_id", "u2");
        synchronized (server().store()) {
            server().store().users.add(other);
        }
        assertEquals(0, post("getUserConsult", "userId", "u2", "gotopage", "1").getAsJsonArray("data").size());
        for (String code : new String[]{"getConsultDetail", "consultText"}) {
            JsonObject env = post(code, "userId", "u2", "consultId", thread, "content", "x", "gotopage", "1");
            assertEquals("咨询不存在", env.get("errorMsg").getAsString());
        }
        assertEquals("缺少参数：file", post("consultImg", "userId", "u1", "consultId", thread)
                .get("errorMsg").getAsString());
    }
}
