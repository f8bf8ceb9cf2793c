/*
 * Robolectric tests follow the service catalogue from the home grid: a category's service list,
 * the two-pane screen for services with children, and a leaf service's page with its photos,
 * cases, hospitals, sort tabs, full hospital list and area tab. openCategory and
 * openBreastImplantPage reach these screens with their data loaded. setPrice edits a hospital's
 * offers in the stub Store before a test opens any screen. Each detail opened is checked through
 * the id passed to it, read back by opened.
 */
package com.zenmelia.yimei.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.activity.hospital.HospitalListActivity;
import com.zenmelia.yimei.model.ServiceInfo;

import org.junit.Test;

import java.util.Map;

import clinic.stub.Store;

public class ServiceCatalogueTest extends AppTest {

    @Test
    public void categoryFromHomeListsServicesAndOpensChildrenOrDetail() {
        ServiceActivity list = openCategory(0);
        assertEquals("眼部整形", text(list, R.id.tv_title));
        // Entered from home, the tab bar shows.
        assertTrue(list.findViewById(R.id.ll_menu_bar).isShown());
        ListView lv = list.findViewById(R.id.lv_service);
        assertEquals("双眼皮", name(lv, 0));

        // Row 0 has sub-services, so it opens the two-pane screen.
        clickItem(lv, 0);
        ServiceSecondActivity second = follow(list);
        assertTrue(second.findViewById(R.id.ll_menu_bar).isShown());
        ListView left = second.findViewById(R.id.lv_service_left);
        ListView right = second.findViewById(R.id.lv_service_right);
        assertEquals(3, left.getCount());
        // The first left entry starts selected, and the right pane lists its two children.
        assertTrue(((ServiceInfo) left.getAdapter().getItem(0)).isSelect());
        assertEquals(2, right.getCount());
        assertEquals("全切双眼皮", name(right, 1));
        clickItem(right, 1);
        assertEquals("10102", opened(second, ServiceDetailActivity.class));
        // A leaf on the left opens its page too.
        assertTrue(idleUntil(() -> left.getChildCount() == 3));
        left.getChildAt(2).performClick();
        assertEquals("103", opened(second, ServiceDetailActivity.class));

        // The first list still takes clicks; row 1 is the leaf 102.
        clickItem(lv, 1);
        assertEquals("102", opened(list, ServiceDetailActivity.class));
    }

    @Test
    public void servicePageShowsServiceCasesAndHospitals() {
        ServiceDetailActivity page = openBreastImplantPage();
        assertEquals("假体隆胸", text(page, R.id.tv_name));
        // Service 401 has two photos and one case, c10.
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_service_photo)).getChildCount());
        LinearLayout cases = page.findViewById(R.id.ll_service_case);
        assertTrue(idleUntil(() -> cases.getChildCount() == 1));
        assertEquals("假体隆胸案例", text(cases.getChildAt(0), R.id.tv_casename));
        cases.getChildAt(0).performClick();
        assertEquals("c10", opened(page, CaseDetailActivity.class));

        // By sales: h4 (410), h1 (320), h9 (230), each with the service's price there.
        assertEquals("上海雅丽整形医院 北京京华整形医院 深圳鹏程整形医院", hospitals(page));
        LinearLayout rows = page.findViewById(R.id.ll_hospital);
        // The row's price is the hospital's own price for the service, with 元 appended.
        assertEquals("价格：27000元", text(rows.getChildAt(0), R.id.tv_price));
        rows.getChildAt(0).performClick();
        // A hospital row opens that hospital's case of the service, c10 for h4.
        assertEquals("c10", opened(page, CaseDetailActivity.class));
        rows.getChildAt(1).performClick();
        // h1 has no case of the service, so a toast shows and nothing starts.
        assertEquals("该医院暂无相关案例", latestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        click(page, R.id.tv_video);
        Intent video = shadowOf(page).getNextStartedActivity();
        // The video opens as a plain ACTION_VIEW intent on the video address.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://video.clinic.example/service/401.mp4", video.getDataString());

        click(page, R.id.rl_consult);
        Map<?, ?> map = data(started(page, ConsultActivity.class));
        assertEquals("401", map.get("serviceId"));
        assertEquals("假体隆胸", map.get("serviceName"));
        // Opened from the service page rather than from a hospital, the consult carries an empty
        // hospitalId.
        assertEquals("", map.get("hospitalId"));
    }

    @Test
    public void servicePageSortsHospitalsAndListsTheRestPaged() {
        Store store = server().store();
        synchronized (store) {
            // Every hospital offers the service, at a price that falls with its position.
            for (int i = 0; i < store.hospitals.size(); i++) {
                // Prices fall by 100 per position, e.g. index 0 gets 30000 and index 1 gets 29900,
                // so no two hospitals share a price.
                setPrice(store.hospitals.get(i), "401", String.valueOf(30000 - i * 100));
            }
        }
        ServiceDetailActivity page = openBreastImplantPage();
        // The default sales order shows five hospitals.
        assertEquals("上海雅丽整形医院 北京京华整形医院 广州南粤整形医院 深圳鹏程整形医院 北京悦颜医疗美容医院", hospitals(page));
        click(page, R.id.rl_price);
        assertTrue(idleUntil(() -> hospitals(page).startsWith("成都锦城医疗美容医院 杭州西子整形医院 ")));
        // Price order shows the price marker and hides the case one.
        assertTrue(page.findViewById(R.id.im_price).isShown());
        assertFalse(page.findViewById(R.id.im_case).isShown());
        click(page, R.id.rl_comment);
        // Rating 4.8 (h1, h4 in catalogue order), then 4.7 (h2, h11), then 4.6.
        assertTrue(idleUntil(() -> hospitals(page).startsWith("北京京华整形医院 上海雅丽整形医院 北京悦颜医疗美容医院 杭州西子整形医院 ")));

        // The full list inherits the current sort, rating, through orderby schemeAvg.
        HospitalCaseListActivity all = open(page, R.id.tv_more_hos);
        Map<?, ?> data = data(all.getIntent());
        assertEquals("schemeAvg", data.get("orderby"));
        assertEquals("401", data.get("serviceId"));
        ListView lv = all.findViewById(R.id.lv_doctor);
        // Pages hold ten rows: twelve after one pull, then a no-data toast and no change on the
        // next pull.
        assertTrue(idleUntil(() -> lv.getCount() == 10));
        pull(lv, -600);
        assertTrue(idleUntil(() -> lv.getCount() == 12));
        pull(lv, -600);
        awaitToast("暂无数据");
        assertEquals(12, lv.getCount());
        // h4 (rating 4.8, second) has the service's case c10; h2 (third) has none.
        clickItem(lv, 1);
        assertEquals("c10", opened(all, CaseDetailActivity.class));
        clickItem(lv, 2);
        assertEquals("该医院暂无相关案例", latestToast());
    }

    @Test
    public void areaTabOpensTheCityHospitalsOfTheService() {
        ServiceDetailActivity page = openBreastImplantPage();
        AreaListActivity area = open(page, R.id.rl_area);
        ListView left = area.findViewById(R.id.lv_area_left);
        ListView right = area.findViewById(R.id.lv_area_right);
        assertTrue(idleUntil(() -> left.getChildCount() == 5));
        // Index 2 is the province with two cities; row 1 is 深圳.
        left.getChildAt(2).performClick();
        assertEquals(2, right.getCount());
        clickItem(right, 1);
        HospitalListActivity hospitals = follow(area);
        Map<?, ?> data = data(hospitals.getIntent());
        assertEquals("深圳", data.get("city"));
        assertEquals("401", data.get("serviceId"));
        // The city list keeps the service and sorts by sales.
        assertEquals("salesCount", data.get("orderby"));
        ListView lv = hospitals.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> lv.getCount() == 1));
        // One hospital in that city offers the service.
        assertEquals("深圳鹏程整形医院", name(lv, 0));
    }

    /** Home's grid cell i: the category's service list, loaded. */
    private static ServiceActivity openCategory(int cell) {
        HomeActivity home = launch();
        GridView grid = home.findViewById(R.id.gv_menu);
        // The home grid holds nine category cells.
        assertTrue(idleUntil(() -> grid.getChildCount() == 9));
        // performItemClick is given the cell's view, so the grid must be laid out first.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        ServiceActivity list = follow(home);
        ListView lv = list.findViewById(R.id.lv_service);
        // The list loads after the screen is built, so a first row is awaited.
        assertTrue(idleUntil(() -> lv.getCount() > 0));
        return list;
    }

    /** Home → 胸部整形 → 假体隆胸 (401, a leaf), with its detail and hospitals loaded. */
    private static ServiceDetailActivity openBreastImplantPage() {
        ServiceActivity list = openCategory(3);
        clickItem(list.findViewById(R.id.lv_service), 0);
        ServiceDetailActivity page = follow(list);
        // The hospital rows come last, so their names mark the page as loaded.
        assertTrue(idleUntil(() -> !hospitals(page).isEmpty()));
        return page;
    }

    private static void setPrice(JsonObject hospital, String serviceId, String price) {
        JsonObject offer = null;
        // Every offer is scanned; if several match, the last one is the one edited.
        for (com.google.gson.JsonElement e : hospital.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("serviceId").getAsString().equals(serviceId)) {
                offer = e.getAsJsonObject();
            }
        }
        // A hospital without the service gets a new offer, so after the loop in the sort test
        // every hospital offers it.
        if (offer == null) {
            offer = new JsonObject();
            offer.addProperty("serviceId", serviceId);
            hospital.getAsJsonArray("services").add(offer);
        }
        // The price is stored as a string.
        offer.addProperty("price", price);
    }
}
