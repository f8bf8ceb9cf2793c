package com.zenmelia.yimei.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.activity.hospital.HospitalListActivity;
import com.zenmelia.yimei.model.CaseInfo;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.widgets.PullToRefreshView;

import org.junit.Test;

import java.util.Map;

import clinic.stub.Store;

public class ServiceCatalogueTest extends AppTest {

    @Test
    public void categoryFromHomeListsServicesAndOpensChildrenOrDetail() {
        ServiceActivity list = openCategory(0);
        assertEquals("眼部整形", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(list.findViewById(R.id.ll_menu_bar).isShown());
        ListView lv = list.findViewById(R.id.lv_service);
        assertEquals("双眼皮", name(lv, 0));

        clickItem(lv, 0);
        ServiceSecondActivity second = follow(list);
        assertTrue(second.findViewById(R.id.ll_menu_bar).isShown());
        ListView left = second.findViewById(R.id.lv_service_left);
        ListView right = second.findViewById(R.id.lv_service_right);
        assertEquals(3, left.getCount());
        assertTrue(((ServiceInfo) left.getAdapter().getItem(0)).isSelect());
        assertEquals(2, right.getCount());
        assertEquals("全切双眼皮", name(right, 1));
        clickItem(right, 1);
        assertEquals("10102", openedService(second));
        // A leaf on the left opens its page too.
        assertTrue(idleUntil(() -> left.getChildCount() == 3));
        left.getChildAt(2).performClick();
        assertEquals("103", openedService(second));

        clickItem(lv, 1);
        assertEquals("102", openedService(list));
    }

    @Test
    public void servicePageShowsServiceCasesAndHospitals() {
        ServiceDetailActivity page = openBreastImplantPage();
        assertEquals("假体隆胸", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_service_photo)).getChildCount());
        LinearLayout cases = page.findViewById(R.id.ll_service_case);
        assertTrue(idleUntil(() -> cases.getChildCount() == 1));
        assertEquals("假体隆胸案例", ((TextView) cases.getChildAt(0).findViewById(R.id.tv_casename)).getText().toString());
        cases.getChildAt(0).performClick();
        assertEquals("c10", openedCase(page));

        // By sales: h4 (410), h1 (320), h9 (230), each with the service's price there.
        assertEquals("上海雅丽整形医院 北京京华整形医院 深圳鹏程整形医院", hospitals(page));
        LinearLayout rows = page.findViewById(R.id.ll_hospital);
        assertEquals("价格：27000元", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("c10", openedCase(page));
        rows.getChildAt(1).performClick();
        assertEquals("该医院暂无相关案例", latestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.tv_video).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://video.clinic.example/service/401.mp4", video.getDataString());

        page.findViewById(R.id.rl_consult).performClick();
        Intent consult = shadowOf(page).getNextStartedActivity();
        assertEquals(ConsultActivity.class.getName(), consult.getComponent().getClassName());
        Map<?, ?> map = (Map<?, ?>) consult.getSerializableExtra("data");
        assertEquals("401", map.get("serviceId"));
        assertEquals("假体隆胸", map.get("serviceName"));
        assertEquals("", map.get("hospitalId"));
    }

    @Test
    public void servicePageSortsHospitalsAndListsTheRestPaged() {
        Store store = server().store();
        synchronized (store) {
            // Every hospital offers the service, at a price that falls with its position.
            for (int i = 0; i < store.hospitals.size(); i++) {
                setPrice(store.hospitals.get(i), "401", String.valueOf(30000 - i * 100));
            }
        }
        ServiceDetailActivity page = openBreastImplantPage();
        assertEquals("上海雅丽整形医院 北京京华整形医院 广州南粤整形医院 深圳鹏程整形医院 北京悦颜医疗美容医院", hospitals(page));
        page.findViewById(R.id.rl_price).performClick();
        assertTrue(idleUntil(() -> hospitals(page).startsWith("成都锦城医疗美容医院 杭州西子整形医院 ")));
        assertTrue(page.findViewById(R.id.im_price).isShown());
        assertFalse(page.findViewById(R.id.im_case).isShown());
        page.findViewById(R.id.rl_comment).performClick();
        // Rating 4.8 (h1, h4 in catalogue order), then 4.7 (h2, h11), then 4.6.
        assertTrue(idleUntil(() -> hospitals(page).startsWith("北京京华整形医院 上海雅丽整形医院 北京悦颜医疗美容医院 杭州西子整形医院 ")));

        page.findViewById(R.id.tv_more_hos).performClick();
        Intent more = shadowOf(page).peekNextStartedActivity();
        Map<?, ?> data = (Map<?, ?>) more.getSerializableExtra("data");
        assertEquals("schemeAvg", data.get("orderby"));
        assertEquals("401", data.get("serviceId"));
        HospitalCaseListActivity all = follow(page);
        ListView lv = all.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> lv.getCount() == 10));
        pullUp(all.findViewById(R.id.pull_refresh_view));
        assertTrue(idleUntil(() -> lv.getCount() == 12));
        pullUp(all.findViewById(R.id.pull_refresh_view));
        assertTrue(idleUntil(() -> "暂无数据".equals(latestToast())));
        assertEquals(12, lv.getCount());
        // h4 (rating 4.8, second) has the service's case c10; h2 (third) has none.
        clickItem(lv, 1);
        assertEquals("c10", openedCase(all));
        clickItem(lv, 2);
        assertEquals("该医院暂无相关案例", latestToast());
    }

    @Test
    public void areaTabOpensTheCityHospitalsOfTheService() {
        ServiceDetailActivity page = openBreastImplantPage();
        page.findViewById(R.id.rl_area).performClick();
        AreaListActivity area = follow(page);
        ListView left = area.findViewById(R.id.lv_area_left);
        ListView right = area.findViewById(R.id.lv_area_right);
        assertTrue(idleUntil(() -> left.getChildCount() == 5));
        left.getChildAt(2).performClick();
        assertEquals(2, right.getCount());
        clickItem(right, 1);
        Intent next = shadowOf(area).peekNextStartedActivity();
        assertEquals(HospitalListActivity.class.getName(), next.getComponent().getClassName());
        Map<?, ?> data = (Map<?, ?>) next.getSerializableExtra("data");
        assertEquals("深圳", data.get("city"));
        assertEquals("401", data.get("serviceId"));
        assertEquals("salesCount", data.get("orderby"));
        HospitalListActivity hospitals = follow(area);
        ListView lv = hospitals.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> lv.getCount() == 1));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("深圳鹏程整形医院", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    /** The names of the hospital rows shown on the service page, space-separated. */
    public static String hospitals(ServiceDetailActivity page) {
        ViewGroup rows = page.findViewById(R.id.ll_hospital);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText());
        }
        return sb.toString();
    }

    /** Home's grid cell i: the category's service list, loaded. */
    static ServiceActivity openCategory(int cell) {
        HomeActivity home = launch();
        GridView grid = home.findViewById(R.id.gv_menu);
        assertTrue(idleUntil(() -> grid.getChildCount() == 9));
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        ServiceActivity list = follow(home);
        ListView lv = list.findViewById(R.id.lv_service);
        assertTrue(idleUntil(() -> lv.getCount() > 0));
        return list;
    }

    /** Home → 胸部整形 → 假体隆胸 (401, a leaf), with its detail and hospitals loaded. */
    private static ServiceDetailActivity openBreastImplantPage() {
        ServiceActivity list = openCategory(3);
        clickItem(list.findViewById(R.id.lv_service), 0);
        ServiceDetailActivity page = follow(list);
        assertTrue(idleUntil(() -> !hospitals(page).isEmpty()));
        return page;
    }

    private static void setPrice(JsonObject hospital, String serviceId, String price) {
        JsonObject offer = null;
        for (com.google.gson.JsonElement e : hospital.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("serviceId").getAsString().equals(serviceId)) {
                offer = e.getAsJsonObject();
            }
        }
        if (offer == null) {
            offer = new JsonObject();
            offer.addProperty("serviceId", serviceId);
            hospital.getAsJsonArray("services").add(offer);
        }
        offer.addProperty("price", price);
    }

    public static String name(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_name)).getText().toString();
    }

    public static void clickItem(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** The id of the service whose page {@code from} opened last. */
    public static String openedService(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), next.getComponent().getClassName());
        return ((ServiceInfo) next.getSerializableExtra("data")).get_id();
    }

    public static String openedCase(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), next.getComponent().getClassName());
        return ((CaseInfo) next.getSerializableExtra("data")).get_id();
    }

    /** A finger drag upwards past the footer on a list scrolled to its end, as the user loads the next page. */
    public static void pullUp(PullToRefreshView pull) {
        ListView lv = (ListView) pull.getChildAt(1);
        lv.setSelection(lv.getCount() - 1);
        assertTrue(idleUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1));
        long t = SystemClock.uptimeMillis();
        int x = pull.getWidth() / 2;
        int y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 300, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 900, 0));
    }
}
