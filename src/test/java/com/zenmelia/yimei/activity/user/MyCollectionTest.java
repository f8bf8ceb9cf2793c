package com.zenmelia.yimei.activity.user;

import static com.zenmelia.yimei.activity.user.MyOrderTest.confirm;
import static com.zenmelia.yimei.activity.user.MyOrderTest.openFromUserCenter;
import static com.zenmelia.yimei.activity.user.MyOrderTest.post;
import static com.zenmelia.yimei.activity.user.MyOrderTest.refusal;
import static com.zenmelia.yimei.activity.user.MyOrderTest.rows;
import static com.zenmelia.yimei.activity.user.MyOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.activity.hospital.HospitalDetailActivity;
import com.zenmelia.yimei.widgets.PullToRefreshView;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import clinic.stub.Store;

/** Issue 8, job 4: favourites under the hospital, doctor and case tabs. */
public class MyCollectionTest extends AppTest {

    @Test
    public void tabsListCollectedEntitiesOpenAndRemove() throws IOException {
        for (int i = 1; i <= 11; i++) {
            collect("hospital", "h" + i);
        }
        collect("doctor", "d1");
        collect("doctor", "d8");
        collect("case", "c1");
        MyCollectionActivity screen = openFromUserCenter(R.id.tv_collect);
        ListView lv = screen.findViewById(R.id.lv_collect);

        // Hospitals, newest first, ten a page; a footer pull adds the next page.
        rows(lv, 10);
        assertEquals(name(server().store().hospitals, "h11", "hospitalName"), text(lv.getChildAt(0), R.id.tv_name));
        screen.onFooterRefresh((PullToRefreshView) screen.findViewById(R.id.pull_refresh_view));
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 11));
        opens(screen, lv, 0, HospitalDetailActivity.class, "h11");

        screen.findViewById(R.id.rl_case).performClick();
        rows(lv, 1);
        assertEquals(name(server().store().cases, "c1", "caseName"), text(lv.getChildAt(0), R.id.tv_title));
        opens(screen, lv, 0, CaseDetailActivity.class, "c1");

        screen.findViewById(R.id.rl_doctor).performClick();
        rows(lv, 2);
        opens(screen, lv, 1, DoctorDetailActivity.class, "d1");

        // A long press shows the delete mark; confirming removes the record and reloads.
        View row = lv.getChildAt(0);
        row.performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.im_delete).getVisibility());
        row.findViewById(R.id.im_delete).performClick();
        confirm("确认删除？");
        rows(lv, 1);
        assertEquals("删除收藏成功", latestToast());
        assertEquals(name(server().store().doctors, "d1", "doctorName"), text(lv.getChildAt(0), R.id.tv_name));
        assertEquals(13, server().store().collections.size());
    }

    @Test
    public void collectRulesKeepToOwnerAndType() throws IOException {
        collect("case", "c1");
        String record = server().store().collections.get(0).get("_id").getAsString();
        assertEquals("收藏类型错误", refusal("getCollect", "userId", "u1", "type", "video"));
        assertEquals("用户不存在，请重新登录", refusal("removeCollect", "userId", "nobody", "collectId", record));
        assertEquals("该收藏不存在", refusal("removeCollect", "userId", "u1", "collectId", "c1"));
        JsonObject item = post("getCollect", "userId", "u1", "type", "case", "gotopage", "1", "pagesize", "10")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(record, item.get("_id").getAsString());
        assertTrue(item.getAsJsonObject("collectValue").get("collect").getAsBoolean());
        assertEquals(0, post("getCollect", "userId", "u1", "type", "doctor").getAsJsonArray("data").size());
    }

    /** A tap on the row opens the entity's detail screen with the entity. */
    private static void opens(Activity screen, ListView lv, int row, Class<?> cls, String id) {
        lv.getChildAt(row).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(id, new Gson().toJsonTree(next.getSerializableExtra("data")).getAsJsonObject().get("_id").getAsString());
    }

    private static void collect(String type, String id) throws IOException {
        assertTrue(post("markCollect", "userId", "u1", "contentId", id, "type", type).get("success").getAsBoolean());
    }

    private static String name(List<JsonObject> list, String id, String field) {
        return Store.byId(list, id).get(field).getAsString();
    }
}
