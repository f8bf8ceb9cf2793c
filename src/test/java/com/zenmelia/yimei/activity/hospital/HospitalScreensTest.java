/*
 * Robolectric tests drive the hospital tab, its filtered lists, the hospital detail with its
 * doctor team, and the photo viewer against the stub server's Store. openTab enters the tab.
 * openHospital taps a row and waits for the detail's doctor rows, so callers can read the detail's
 * fields at once. A test that needs more data adds records to the Store under its lock before
 * opening any screen. The collect test opens a fresh detail after each tap, so the state it reads
 * comes back from the server rather than from the screen it changed.
 */
package com.zenmelia.yimei.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HackyPhotoViewActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.doctor.CaseListActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;

import org.junit.Test;

import clinic.stub.Store;

/** The hospital tab, the filtered list, the hospital detail, its doctor team and the photo viewer. */
public class HospitalScreensTest extends AppTest {

    @Test
    public void hospitalTabListsSortsPagesAndFilters() {
        // The tab's list holds the first page of ten hospitals in the default order.
        HospitalActivity tab = openTab(R.id.im_menu2);
        ListView lv = (ListView) tab.findViewById(R.id.lv_hospital);
        assertRows(lv, "h4", "h1", "h7", "h9", "h2", "h11", "h5", "h3", "h12", "h6");
        // With no service filter the row's price stays hidden; the service-filtered list below
        // shows it.
        assertFalse(row(lv, 0).findViewById(R.id.tv_price).isShown());
        click(tab, R.id.im_banner);
        // The banner opens a web address carried in the intent's data.
        assertEquals("http://www.clinic.example/activity/hospital", shadowOf(tab).getNextStartedActivity().getDataString());

        click(tab, R.id.rl_comment);
        assertRows(lv, "h1", "h4", "h2", "h11", "h7", "h9", "h3", "h5", "h12", "h6");
        // Pulling up loads the next page, twelve rows in all; pulling down refreshes back to the
        // first page of ten.
        pull(lv, -600);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 12));
        pull(lv, 600);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 10));

        // Region 上海, city 上海.
        click(tab, R.id.rl_area);
        ListView left = (ListView) tab.findViewById(R.id.lv_area_left);
        ListView right = (ListView) tab.findViewById(R.id.lv_area_right);
        // The province list loads asynchronously; index 1 is 上海.
        assertTrue(idleUntil(() -> left.getChildCount() == 5));
        left.getChildAt(1).performClick();
        // The city list refills after the province click, so the test waits for its first row's
        // text rather than for a count.
        assertTrue(idleUntil(() -> "上海".equals(((TextView) right.getChildAt(0)).getText().toString())));
        right.performItemClick(right.getChildAt(0), 0, 0);
        HospitalListActivity inCity = follow(tab);
        assertRows((ListView) inCity.findViewById(R.id.lv_doctor), "h4", "h5", "h6");

        // Category 眼部整形, leaf 开眼角 (102): its price, not the consultation fee.
        click(tab, R.id.rl_service);
        ServiceActivity services = open(tab, R.id.tv_eye);
        // The service screen is told through its intent that it was opened for hospitals, so a
        // chosen service leads to a hospital list.
        assertEquals("hospital", data(services.getIntent()).get("type"));
        ListView lvService = (ListView) services.findViewById(R.id.lv_service);
        assertTrue(idleUntil(() -> lvService.getChildCount() == 3));
        // Row 1 is the leaf 开眼角.
        lvService.performItemClick(lvService.getChildAt(1), 1, 1);
        HospitalListActivity byService = follow(services);
        ListView priced = (ListView) byService.findViewById(R.id.lv_doctor);
        assertRows(priced, "h1", "h7", "h11");
        TextView price = (TextView) row(priced, 0).findViewById(R.id.tv_price);
        assertTrue(price.isShown());
        // The price shown is the hospital's price for that service.
        assertEquals("价格：5200", price.getText().toString());
    }

    @Test
    public void hospitalDetailShowsFieldsAndOpensItsParts() {
        synchronized (server().store()) {
            // h1 starts with three doctors, and nine copies with ids dx0 to dx8 bring it to
            // twelve.
            for (int i = 0; i < 9; i++) { // h1 gets twelve doctors
                // deepCopy keeps the _id change off d3 itself.
                JsonObject d = Store.byId(server().store().doctors, "d3").deepCopy();
                d.addProperty("_id", "dx" + i);
                server().store().doctors.add(d);
            }
        }
        // Row 1 of the default order is h1.
        HospitalDetailActivity detail = openHospital(openTab(R.id.im_menu2), 1);
        ViewGroup doctors = (ViewGroup) detail.findViewById(R.id.ll_doctor);
        // The detail shows only five of the twelve doctors; the rest are on the team screen.
        assertEquals(5, doctors.getChildCount());
        assertEquals("北京京华整形医院", text(detail, R.id.tv_title));
        assertEquals("2003-05-18", text(detail, R.id.tv_date));
        assertEquals("北京 北京", text(detail, R.id.tv_area));
        assertEquals("4.8", text(detail, R.id.tv_appraise));
        assertEquals("北京市朝阳区建国路88号", text(detail, R.id.tv_address));
        assertEquals("地铁1号线国贸站A口步行300米", text(detail, R.id.tv_route));
        assertEquals("010-65001234", text(detail, R.id.tv_phone));
        assertTrue(detail.findViewById(R.id.ll_map).isShown());
        // The medical badge's background must be built from the four-star drawable.
        assertEquals(R.drawable.im_star_four, shadowOf(detail.findViewById(R.id.im_medical).getBackground()).getCreatedFromResId());
        // The intro is loaded through loadDataWithBaseURL, and its data must mention 2003年.
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data.contains("2003年"));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_certificate)).getChildCount());
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.ll_hos_case)).getChildCount());

        ((ViewGroup) detail.findViewById(R.id.ll_hos_case)).getChildAt(0).findViewById(R.id.im_pic).performClick();
        // opened returns the id handed to the started screen, here the first case, c1.
        assertEquals("c1", opened(detail, CaseDetailActivity.class));
        doctors.getChildAt(0).performClick();
        assertEquals("d1", opened(detail, DoctorDetailActivity.class));
        click(detail, R.id.tv_video);
        assertEquals("http://video.clinic.example/hospital/h1.mp4", shadowOf(detail).getNextStartedActivity().getDataString());

        // Child 1 of the first service row is the nose category; tapping it opens a case list that
        // holds only c3.
        TextView nose = (TextView) ((ViewGroup) detail.findViewById(R.id.ll_service1)).getChildAt(1);
        assertEquals("鼻部整形", nose.getText().toString());
        nose.performClick();
        CaseListActivity caseList = follow(detail);
        assertRows((ListView) caseList.findViewById(R.id.lv_doctor), "c3");

        HospitalDoctorListActivity team = open(detail, R.id.tv_team);
        ListView lv = (ListView) team.findViewById(R.id.lv_doctor);
        // The team list pages ten at a time: d1 to d3, then dx0 to dx6; pulling up adds dx7 and
        // dx8.
        assertRows(lv, "d1", "d2", "d3", "dx0", "dx1", "dx2", "dx3", "dx4", "dx5", "dx6");
        pull(lv, -600);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 12));
    }

    @Test
    public void hospitalWithoutContactSaysSo() {
        HospitalActivity tab = openTab(R.id.im_menu2);
        click(tab, R.id.rl_area);
        ListView left = (ListView) tab.findViewById(R.id.lv_area_left);
        ListView right = (ListView) tab.findViewById(R.id.lv_area_right);
        assertTrue(idleUntil(() -> left.getChildCount() == 5));
        // Index 2 is the province whose second city, index 1, is picked below.
        left.getChildAt(2).performClick();
        assertTrue(idleUntil(() -> right.getChildCount() == 2));
        right.performItemClick(right.getChildAt(1), 1, 1); // 深圳
        HospitalListActivity list = follow(tab);
        ListView lv = (ListView) list.findViewById(R.id.lv_doctor);
        // Only h9 and h10 are listed; h10 is the one without a phone.
        assertRows(lv, "h9", "h10");
        row(lv, 1).performClick();
        HospitalDetailActivity h10 = follow(list);
        // A missing phone shows this placeholder, while the route still comes through.
        assertTrue(idleUntil(() -> "暂无联系电话".equals(text(h10, R.id.tv_phone))));
        assertEquals("地铁2号线后海站", text(h10, R.id.tv_route));
    }

    @Test
    public void hospitalCollectNeedsLoginAndHolds() {
        HospitalActivity tab = openTab(R.id.im_menu2);
        // Collecting without a logged-in user is refused with a login prompt.
        clickExpecting(openHospital(tab, 1), R.id.rl_collect, "请先登录");

        logIn();
        // A fresh detail screen is opened each time, so the collect state is read from the server.
        click(openHospital(tab, 1), R.id.rl_collect);
        awaitToast("收藏成功");
        HospitalDetailActivity again = openHospital(tab, 1);
        assertTrue(again.findViewById(R.id.tv_collect_cancel).isShown());
        click(again, R.id.rl_collect);
        awaitToast("取消收藏成功");
        // After cancelling, a fresh detail shows the collect button again instead of the cancel
        // one.
        assertTrue(openHospital(tab, 1).findViewById(R.id.tv_collect).isShown());
    }

    @Test
    public void photoViewerPagesFromTheTappedPicture() {
        HospitalDetailActivity detail = openHospital(openTab(R.id.im_menu2), 1);
        ((ViewGroup) detail.findViewById(R.id.ll_env)).getChildAt(1).performClick();
        // Tapping the second environment picture opens the viewer on index 1 of two.
        HackyPhotoViewActivity viewer = follow(detail);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager_photoview);
        assertEquals(1, pager.getCurrentItem());
        // The page label is one-based: index 1 of two reads 2/2.
        assertEquals("2/2", text(viewer, R.id.tv_page));
        pager.setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.tv_page));
        click(viewer, R.id.im_back);
        // The back button finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    /** Opens row {@code pos} of the tab's list and waits for the detail reply (its doctor rows). */
    private static HospitalDetailActivity openHospital(HospitalActivity tab, int pos) {
        row((ListView) tab.findViewById(R.id.lv_hospital), pos).performClick();
        HospitalDetailActivity detail = follow(tab);
        ViewGroup doctors = (ViewGroup) detail.findViewById(R.id.ll_doctor);
        // The doctor rows come with the detail reply, so their presence marks the screen as
        // loaded.
        assertTrue(idleUntil(() -> doctors.getChildCount() > 0));
        return detail;
    }
}
