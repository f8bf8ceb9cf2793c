package com.zenmelia.yimei.activity.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.caseinfo.CommentListActivity;
import com.zenmelia.yimei.activity.caseinfo.PayOrderActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;
import com.zenmelia.yimei.model.CaseInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import clinic.stub.Store;

/** Issue 7, job 4: group deals from the home banner, their filters, a deal's page and ordering one. */
public class FavorTest extends AppTest {

    /** Home's banner -> FavorActivity, its first page of deals loaded. */
    private static FavorActivity openDeals() {
        HomeActivity home = launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        assertTrue(idleUntil(() -> pager.getChildCount() > 0));
        pager.getChildAt(0).performClick();
        FavorActivity favor = follow(home);
        assertTrue(idleUntil(() -> ids(favor, R.id.lv_favor).size() == 6));
        return favor;
    }

    /** The ids of the cases the list holds, in its order. */
    private static List<String> ids(Activity a, int listId) {
        ListView lv = (ListView) a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((CaseInfo) lv.getAdapter().getItem(i)).get_id());
        }
        return out;
    }

    private static <T extends Activity> T tapRow(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return follow(a);
    }

    @Test
    public void bannerOpensDealsSortedByCityAndByCategory() {
        FavorActivity favor = openDeals();
        // Sales, most first (the default), then price, lowest first.
        assertEquals(List.of("c5", "c4", "c11", "c2", "c8", "c14"), ids(favor, R.id.lv_favor));
        ListView lv = (ListView) favor.findViewById(R.id.lv_favor);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("120", ((TextView) row.findViewById(R.id.tv_eg_count)).getText().toString());
        assertEquals("(剩余200个)", ((TextView) row.findViewById(R.id.tv_remain)).getText().toString());
        favor.findViewById(R.id.rl_comment).performClick();
        assertTrue(idleUntil(() -> ids(favor, R.id.lv_favor).equals(List.of("c5", "c11", "c4", "c2", "c8", "c14"))));

        // Region: 广东 -> 深圳 opens FavorListActivity with that city's deals.
        favor.findViewById(R.id.rl_area).performClick();
        ListView left = (ListView) favor.findViewById(R.id.lv_area_left);
        assertTrue(idleUntil(() -> left.getAdapter().getCount() == 5));
        left.getAdapter().getView(2, null, left).performClick();
        ListView right = (ListView) favor.findViewById(R.id.lv_area_right);
        assertEquals("深圳", right.getAdapter().getItem(1));
        FavorListActivity byCity = tapRow(favor, R.id.lv_area_right, 1);
        assertTrue(idleUntil(() -> ids(byCity, R.id.lv_doctor).equals(List.of("c14"))));

        // Category 微整形 -> its leaf service 203 opens FavorListActivity with that service's deals.
        favor.findViewById(R.id.rl_service).performClick();
        favor.findViewById(R.id.tv_mini).performClick();
        ServiceActivity services = follow(favor);
        ListView lvService = (ListView) services.findViewById(R.id.lv_service);
        assertTrue(idleUntil(() -> lvService.getAdapter().getCount() == 3));
        FavorListActivity byService = tapRow(services, R.id.lv_service, 2);
        assertTrue(idleUntil(() -> ids(byService, R.id.lv_doctor).equals(List.of("c5"))));
    }

    @Test
    public void dealPageCollectsAndOrdersOneOfTheDeal() {
        logIn();
        FavorDetailActivity deal = tapRow(openDeals(), R.id.lv_favor, 1);
        assertTrue(idleUntil(() -> deal.findViewById(R.id.tv_more_comment).isShown()));
        assertEquals("95", ((TextView) deal.findViewById(R.id.tv_eg_count)).getText().toString());
        assertEquals(1, ((ViewGroup) deal.findViewById(R.id.ll_comment)).getChildCount());

        deal.findViewById(R.id.rl_collect).performClick();
        assertTrue(idleUntil(() -> "收藏成功".equals(latestToast())));
        assertTrue(deal.findViewById(R.id.tv_collect_cancel).isShown());
        deal.findViewById(R.id.tv_more_comment).performClick();
        assertEquals(CommentListActivity.class.getName(),
                shadowOf(deal).getNextStartedActivity().getComponent().getClassName());
        deal.findViewById(R.id.rl_consult).performClick();
        Map<?, ?> consult = (Map<?, ?>) shadowOf(deal).getNextStartedActivity().getExtras().get("data");
        assertEquals("c4", consult.get("caseId"));

        deal.findViewById(R.id.rl_pay).performClick();
        FavorOrderActivity order = follow(deal);
        GridView services = (GridView) order.findViewById(R.id.gv_service);
        services.performItemClick(null, 0, 0);
        order.findViewById(R.id.tv_confirm).performClick();
        PayOrderActivity pay = idleFollow(order);
        Store store = server().store();
        JsonObject saved = store.orders.get(0);
        assertEquals("99", Store.byId(store.cases, "c4").get("quantity").getAsString());
        assertEquals("1", saved.get("orderStatus").getAsString());
        assertTrue(saved.get("inGroup").getAsBoolean());
        assertEquals(String.valueOf(saved.get("totalPrice").getAsFloat()),
                ((TextView) pay.findViewById(R.id.tv_fee)).getText().toString());
    }

    @Test
    public void soldOutDealIsRefusedAndKeepsTheUserOnTheOrderForm() {
        logIn();
        synchronized (server().store()) {
            Store.byId(server().store().cases, "c5").addProperty("quantity", "1");
        }
        FavorDetailActivity deal = tapRow(openDeals(), R.id.lv_favor, 0);
        deal.findViewById(R.id.rl_pay).performClick();
        FavorOrderActivity order = follow(deal);
        order.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择对应服务", latestToast());
        ((GridView) order.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
        order.findViewById(R.id.tv_confirm).performClick();
        idleFollow(order);
        order.findViewById(R.id.tv_confirm).performClick();
        assertTrue(idleUntil(() -> "该聚优惠已售完".equals(latestToast())));
        assertNull(shadowOf(order).getNextStartedActivity());
        assertEquals(1, server().store().orders.size());
    }

    private static <T extends Activity> T idleFollow(Activity a) {
        assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        return follow(a);
    }
}
