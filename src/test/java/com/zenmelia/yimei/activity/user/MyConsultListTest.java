/*
 * Checks the consult list in the user centre. Two threads opened as u1 are listed with the most
 * recently active first, and tapping a row opens that thread's detail screen. The d4 thread is
 * opened first, but its later added text puts it above the d10 thread.
 */
package com.zenmelia.yimei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.consult.ConsultDetailActivity;
import com.zenmelia.yimei.model.ConsultInfo;

import org.junit.Test;

public class MyConsultListTest extends AppTest {

    @Test
    public void myThreadsMostRecentFirstOpenTheirThread() throws Exception {
        logIn();
        String withLiu = openThread("u1", "h2", "d4", "第一次咨询");
        openThread("u1", "h5", "d10", "咨询吴医生");
        post("consultText", "userId", "u1", "consultId", withLiu, "content", "补充一下");

        MyConsultListActivity list = openFromUserCenter(R.id.rl_consult);
        ListView lv = (ListView) list.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 2));
        // 刘晓燕 is the d4 thread's doctor and 吴美玲 the d10 thread's.
        assertEquals("刘晓燕", ((ConsultInfo) lv.getAdapter().getItem(0)).getDoctorName());
        assertEquals("吴美玲", ((ConsultInfo) lv.getAdapter().getItem(1)).getDoctorName());

        lv.performItemClick(null, 0, 0);
        ConsultDetailActivity detail = follow(list);
        assertEquals("刘晓燕", text(detail, R.id.tv_name));
        ListView talk = (ListView) detail.findViewById(R.id.lv_talk);
        // Two entries: the opening text and the one added later.
        assertTrue(idleUntil(() -> talk.getAdapter().getCount() == 2));
    }
}
