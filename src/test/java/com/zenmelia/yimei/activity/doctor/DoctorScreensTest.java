/*
 * Tests the doctor tab and the screens reached from it against the stub server's data. The list's
 * default order, comment sort, footer paging and header refresh are checked by row ids. Area and
 * service filters open filtered doctor lists. The doctor page is checked for its profile and its
 * links to photos, cases, case lists and the hospital. Collecting requires a login, keeps one
 * record per user and doctor, and refuses an unknown user. A doctor removed from the server still
 * shows what the list passed in.
 */
package com.zenmelia.yimei.activity.doctor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HackyPhotoViewActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.hospital.HospitalDetailActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.util.SPUtil;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

import clinic.stub.Store;

/** The doctor tab, the filtered lists, the doctor detail and its case lists. */
public class DoctorScreensTest extends AppTest {

    @Test
    public void doctorTabListsSortsPagesAndFilters() {
        DoctorActivity tab = openTab(R.id.im_menu3);
        ListView lv = (ListView) tab.findViewById(R.id.lv_doctor);
        // The first page of the default order has ten rows. d1 is third, so row index 2 opens d1
        // in later tests.
        assertRows(lv, "d8", "d9", "d1", "d4", "d13", "d12", "d2", "d6", "d15", "d10");
        click(tab, R.id.im_banner);
        assertEquals("http://www.clinic.example/activity/doctor", shadowOf(tab).getNextStartedActivity().getDataString());

        click(tab, R.id.rl_comment);
        // The comment sort reorders the first page and brings d3 and d5 into it.
        assertRows(lv, "d1", "d2", "d4", "d8", "d9", "d6", "d13", "d12", "d3", "d5");
        // A footer pull adds the next page, 17 rows in all. A second pull finds nothing more,
        // shows 暂无数据 and keeps 17.
        pull(lv, -600);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 17));
        pull(lv, -600);
        awaitToast("暂无数据");
        assertEquals(17, lv.getAdapter().getCount());
        // A header pull refreshes back to the first page of 10 rows.
        pull(lv, 600);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 10));

        // Region 广东, city 深圳.
        click(tab, R.id.rl_area);
        ListView left = (ListView) tab.findViewById(R.id.lv_area_left);
        ListView right = (ListView) tab.findViewById(R.id.lv_area_right);
        // Before any region is tapped the region column has 5 rows and the city column 1. Tapping
        // index 2 (广东) loads its 2 cities, and index 1 (深圳) opens the filtered list.
        assertTrue(idleUntil(() -> right.getChildCount() == 1 && left.getChildCount() == 5));
        left.getChildAt(2).performClick();
        assertTrue(idleUntil(() -> right.getChildCount() == 2));
        right.performItemClick(right.getChildAt(1), 1, 1);
        DoctorListActivity inCity = follow(tab);
        assertRows((ListView) inCity.findViewById(R.id.lv_doctor), "d13", "d17");

        // Category 眼部整形, leaf 开眼角 (102).
        click(tab, R.id.rl_service);
        ServiceActivity services = open(tab, R.id.tv_eye);
        // The service picker is told, via its intent data, that it is choosing for doctors. So a
        // leaf opens a doctor list.
        assertEquals("doctor", data(services.getIntent()).get("type"));
        ListView lvService = (ListView) services.findViewById(R.id.lv_service);
        assertTrue(idleUntil(() -> lvService.getChildCount() == 3));
        lvService.performItemClick(lvService.getChildAt(1), 1, 1);
        DoctorListActivity byService = follow(services);
        assertRows((ListView) byService.findViewById(R.id.lv_doctor), "d1", "d12", "d14");
    }

    @Test
    public void doctorDetailShowsProfileAndOpensItsParts() {
        // Robolectric's clock starts at the epoch; aligning it with real time makes the year-based
        // seniority match the real calendar.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // Robolectric's clock starts in 1970
        DoctorActivity tab = openTab(R.id.im_menu3);
        ListView lv = (ListView) tab.findViewById(R.id.lv_doctor);
        row(lv, 2).performClick();
        DoctorDetailActivity detail = follow(tab);
        LinearLayout cases = (LinearLayout) detail.findViewById(R.id.ll_caseshow);
        assertTrue(idleUntil(() -> cases.getChildCount() == 2));
        assertEquals("张明华", text(detail, R.id.tv_name));
        assertEquals("整形外科； 主任医师", text(detail, R.id.tv_dept));
        // Seniority is the current year minus the doctor's start year, shown with the 年 suffix.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1995) + "年", text(detail, R.id.tv_time));
        assertEquals("4.9", text(detail, R.id.tv_score));
        assertEquals("医院： 北京京华整形医院", text(detail, R.id.tv_hos_from));
        ImageView stars = (ImageView) detail.findViewById(R.id.im_star_service);
        // A score of 4.9 is drawn with the four-star image.
        assertEquals(R.drawable.im_star_four, shadowOf(stars.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data.contains("张明华"));

        ((LinearLayout) detail.findViewById(R.id.ll_photo)).getChildAt(0).performClick();
        // Tapping the first photo opens the viewer at page 0 with d1's single photo path.
        Map<?, ?> photos = data(started(detail, HackyPhotoViewActivity.class));
        assertEquals(0, photos.get("page"));
        assertEquals(asList("/doctor/d1_1.jpg"), photos.get("list"));

        cases.getChildAt(1).performClick();
        assertEquals("c2", opened(detail, CaseDetailActivity.class));

        ((LinearLayout) detail.findViewById(R.id.ll_service1)).getChildAt(0).performClick();
        // The first entry under the service section opens a case list holding d1's cases c1 and
        // c2.
        CaseListActivity caseList = follow(detail);
        assertRows((ListView) caseList.findViewById(R.id.lv_doctor), "c1", "c2");

        HospitalDetailActivity hospital = open(detail, R.id.im_hos_detail);
        assertTrue(idleUntil(() -> "010-65001234".equals(text(hospital, R.id.tv_phone))));
        assertEquals("北京京华整形医院", text(hospital, R.id.tv_title));
    }

    /** A doctor who started this year reads "1年" in the doctor tab's list and on his page alike. */
    @Test
    public void doctorStartedThisYearShowsOneYear() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // Robolectric's clock starts in 1970
        synchronized (server().store()) {
            Store.byId(server().store().doctors, "d1").addProperty("releaseYear", Calendar.getInstance().get(Calendar.YEAR));
        }
        DoctorActivity tab = openTab(R.id.im_menu3);
        ListView lv = (ListView) tab.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> ids(lv).contains("d1")));
        // The row is found by id instead of position, since the changed start year may move d1 in
        // the list.
        View row = row(lv, ids(lv).indexOf("d1"));
        assertEquals("入行时间：1年", text(row, R.id.tv_time));
        row.performClick();
        DoctorDetailActivity detail = follow(tab);
        assertTrue(idleUntil(() -> ((LinearLayout) detail.findViewById(R.id.ll_caseshow)).getChildCount() == 2));
        assertEquals("1年", text(detail, R.id.tv_time));
    }

    @Test
    public void doctorCollectNeedsLoginAndHolds() {
        DoctorActivity tab = openTab(R.id.im_menu3);
        DoctorDetailActivity guest = openDoctor(tab, 2);
        clickExpecting(guest, R.id.rl_collect, "请先登录");

        logIn();
        DoctorDetailActivity detail = openDoctor(tab, 2);
        click(detail, R.id.rl_collect);
        awaitToast("收藏成功");
        assertTrue(detail.findViewById(R.id.tv_collect_cancel).isShown());

        DoctorDetailActivity again = openDoctor(tab, 2);
        assertTrue(idleUntil(() -> again.findViewById(R.id.tv_collect_cancel).isShown()));
        click(again, R.id.rl_collect);
        awaitToast("取消收藏成功");
        assertTrue(again.findViewById(R.id.tv_collect).isShown());
        assertFalse(collectedOnReopen(tab, 2));
    }

    /** Marking twice keeps one record (one cancel undoes it); the flag belongs to the asking user; an unknown user is refused. */
    @Test
    public void collectRecordsAreIdempotentAndPerUser() {
        DoctorActivity tab = openTab(R.id.im_menu3);
        logIn();
        DoctorDetailActivity detail = openDoctor(tab, 2);
        View collect = detail.findViewById(R.id.rl_collect);
        collect.performClick();
        collect.performClick();
        assertTrue(idleUntil(() -> server().store().collections.size() == 1 && detail.findViewById(R.id.tv_collect_cancel).isShown()));
        assertTrue(collectedOnReopen(tab, 2));

        synchronized (server().store()) {
            // u9 is saved as the current session and added to the server. Its page shows d1
            // uncollected, because u1's record doesn't count for u9.
            server().store().users.add(logInAs("u9"));
        }
        assertFalse(collectedOnReopen(tab, 2));

        // "gone" is the session user but not in the server's users. The collect is refused and the
        // button stays in its uncollected state.
        logInAs("gone");
        DoctorDetailActivity stale = openDoctor(tab, 2);
        click(stale, R.id.rl_collect);
        awaitToast("用户不存在，请重新登录");
        assertTrue(stale.findViewById(R.id.tv_collect).isShown());

        logIn();
        // Back as u1, one cancel removes the single record made by the double tap.
        click(openDoctor(tab, 2), R.id.rl_collect);
        awaitToast("取消收藏成功");
        assertFalse(collectedOnReopen(tab, 2));
    }

    /** A doctor gone from the server: the detail is refused and the screen keeps the list's data. */
    @Test
    public void vanishedDoctorKeepsTheListData() {
        DoctorActivity tab = openTab(R.id.im_menu3);
        synchronized (server().store()) {
            // d1 is removed after the list has loaded, so the row still carries its data.
            server().store().doctors.remove(Store.byId(server().store().doctors, "d1"));
        }
        row((ListView) tab.findViewById(R.id.lv_doctor), 2).performClick();
        DoctorDetailActivity detail = follow(tab);
        awaitToast("医生不存在");
        assertEquals("张明华", text(detail, R.id.tv_name));
        // The refused detail call leaves the name passed from the list and loads no cases.
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.ll_caseshow)).getChildCount());
    }

    private static DoctorDetailActivity openDoctor(DoctorActivity tab, int row) {
        // Row indexes refer to the default order, where index 2 is d1.
        row((ListView) tab.findViewById(R.id.lv_doctor), row).performClick();
        DoctorDetailActivity detail = follow(tab);
        LinearLayout cases = (LinearLayout) detail.findViewById(R.id.ll_caseshow);
        // Waiting for case rows marks the detail load as done. A doctor with no cases fails this
        // wait.
        assertTrue(idleUntil(() -> cases.getChildCount() > 0));
        return detail;
    }

    /** Logs in a copy of the data file's user u1 under another id (not added to the server). */
    private static JsonObject logInAs(String id) {
        JsonObject user = Store.byId(server().store().users, "u1").deepCopy();
        user.addProperty("_id", id);
        // Stored under key_userinfo as the current user, so later screens act as this id.
        SPUtil.saveObjectToShare("key_userinfo", new Gson().fromJson(user, UserInfo.class));
        return user;
    }

    private static boolean collectedOnReopen(DoctorActivity tab, int row) {
        // A new detail screen is opened each time, so the collected flag comes fresh from the
        // server and not from an earlier screen's state.
        return openDoctor(tab, row).findViewById(R.id.tv_collect_cancel).isShown();
    }
}
