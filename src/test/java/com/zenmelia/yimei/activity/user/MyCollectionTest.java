/*
 * Covers favourites. Records are made through markCollect as u1, and the collection screen's
 * hospital, doctor and case tabs are checked for order, paging, opening the right detail screen
 * and removal. The second test calls getCollect and removeCollect directly. It checks the refusals
 * for a wrong type, an unknown user or an unknown record, and the shape of a listed record. Names
 * shown in rows are read from the store's hospitals, doctors and cases so they match the seeded
 * data.
 */
package com.zenmelia.yimei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.activity.hospital.HospitalDetailActivity;
import com.zenmelia.yimei.model.CollectCaseInfo;
import com.zenmelia.yimei.widgets.PullToRefreshView;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import clinic.stub.Store;

/** Favourites under the hospital, doctor and case tabs. */
public class MyCollectionTest extends AppTest {

    @Test
    public void tabsListCollectedEntitiesOpenAndRemove() throws Exception {
        // Eleven hospitals are one more than a page of ten, so the footer pull must add exactly
        // the eleventh.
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
        // h11 was collected last, so it heads the first page.
        assertEquals(name(server().store().hospitals, "h11", "hospitalName"), text(lv.getChildAt(0), R.id.tv_name));
        screen.onFooterRefresh((PullToRefreshView) screen.findViewById(R.id.pull_refresh_view));
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 11));
        lv.getChildAt(0).performClick();
        assertEquals("h11", opened(screen, HospitalDetailActivity.class));

        // Doctors, then cases at once: the doctors' late reply stays out of the case list.
        click(screen, R.id.rl_doctor);
        click(screen, R.id.rl_case);
        idleKeepingRowsOf(lv, CollectCaseInfo.class, () -> lv.getCount() == 1);
        rows(lv, 1);
        assertEquals(name(server().store().cases, "c1", "caseName"), text(lv.getChildAt(0), R.id.tv_title));
        lv.getChildAt(0).performClick();
        assertEquals("c1", opened(screen, CaseDetailActivity.class));

        click(screen, R.id.rl_doctor);
        // Newest first: d8 is row 0 and d1 is row 1, so tapping row 1 opens d1.
        rows(lv, 2);
        lv.getChildAt(1).performClick();
        assertEquals("d1", opened(screen, DoctorDetailActivity.class));

        // A long press shows the delete mark, and a second one keeps it; confirming removes the record and reloads.
        longPress(lv, 0);
        longPress(lv, 0);
        View row = lv.getChildAt(0);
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
        // The only record's id is what getCollect must list. c1 is a case id, not a record id, so
        // removeCollect refuses it.
        String record = id(server().store().collections.get(0));
        assertEquals("收藏类型错误", refusal("getCollect", "userId", "u1", "type", "video"));
        assertEquals("用户不存在，请重新登录", refusal("removeCollect", "userId", "nobody", "collectId", record));
        assertEquals("该收藏不存在", refusal("removeCollect", "userId", "u1", "collectId", "c1"));
        // Listed records carry their entity under collectValue, with collect set to true.
        JsonObject item = post("getCollect", "userId", "u1", "type", "case", "gotopage", "1", "pagesize", "10")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(record, id(item));
        assertTrue(item.getAsJsonObject("collectValue").get("collect").getAsBoolean());
        // A type with nothing collected gives an empty data array, not a refusal, even without
        // paging fields.
        assertEquals(0, post("getCollect", "userId", "u1", "type", "doctor").getAsJsonArray("data").size());
    }

    /**
     * Fails the test at once unless markCollect reports success.
     */
    private static void collect(String type, String id) throws IOException {
        assertTrue(post("markCollect", "userId", "u1", "contentId", id, "type", type).get("success").getAsBoolean());
    }

    /**
     * Reads one field of a stored entity looked up by id.
     */
    private static String name(List<JsonObject> list, String id, String field) {
        return Store.byId(list, id).get(field).getAsString();
    }
}
