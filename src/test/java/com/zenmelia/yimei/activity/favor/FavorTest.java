/*
 * Robolectric tests walk the group-deal screens from the home banner against the stub server,
 * whose Store holds the deals, orders and stock that the assertions read back. openDeals reaches
 * the deal list with its first page loaded. tapRow taps a list row and returns the screen that tap
 * started, so each step hands the next screen on. Tests that change the Store do it inside a
 * synchronized block on it, before any screen asks for data.
 */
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

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.caseinfo.CommentListActivity;
import com.zenmelia.yimei.activity.caseinfo.PayOrderActivity;
import com.zenmelia.yimei.activity.service.ServiceActivity;

import org.junit.Test;

import java.util.List;

import clinic.stub.Store;

/** Group deals from the home banner, their filters, a deal's page and ordering one. */
public class FavorTest extends AppTest {

    /** Home's banner -> FavorActivity, its first page of deals loaded. */
    private static FavorActivity openDeals() {
        HomeActivity home = launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        // The banner fills asynchronously; without this wait getChildAt(0) would have no child to
        // click.
        assertTrue(idleUntil(() -> pager.getChildCount() > 0));
        pager.getChildAt(0).performClick();
        FavorActivity favor = follow(home);
        ListView lv = (ListView) favor.findViewById(R.id.lv_favor);
        // Six is the size of the first page, and the tests index rows by this order, so row 0 is
        // c5 and row 1 is c4.
        assertTrue(idleUntil(() -> ids(lv).size() == 6));
        return favor;
    }

    /** Taps row {@code position} of the screen's list {@code listId} and builds the screen it opens. */
    private static <T extends Activity> T tapRow(Activity a, int listId, int position) {
        clickItem((ListView) a.findViewById(listId), position);
        return follow(a);
    }

    @Test
    public void bannerOpensDealsSortedByCityAndByCategory() {
        FavorActivity favor = openDeals();
        // Sales, most first (the default), then price, lowest first.
        ListView lv = (ListView) favor.findViewById(R.id.lv_favor);
        assertEquals(List.of("c5", "c4", "c11", "c2", "c8", "c14"), ids(lv));
        View row = item(lv, 0);
        assertEquals("120", text(row, R.id.tv_eg_count));
        assertEquals("(剩余200个)", text(row, R.id.tv_remain));
        // In the new order c11 moves ahead of c4 and every other row keeps its place.
        click(favor, R.id.rl_comment);
        assertRows(lv, "c5", "c11", "c4", "c2", "c8", "c14");

        // Region: 广东 -> 深圳 opens FavorListActivity with that city's deals.
        click(favor, R.id.rl_area);
        ListView left = (ListView) favor.findViewById(R.id.lv_area_left);
        // The region list loads on its own; five entries are expected, and index 2 is the province
        // picked next.
        assertTrue(idleUntil(() -> left.getAdapter().getCount() == 5));
        item(left, 2).performClick();
        ListView right = (ListView) favor.findViewById(R.id.lv_area_right);
        // The city list fills straight from the click, with no wait, and its row 1 is the city
        // tapped next.
        assertEquals("深圳", right.getAdapter().getItem(1));
        FavorListActivity byCity = tapRow(favor, R.id.lv_area_right, 1);
        assertRows((ListView) byCity.findViewById(R.id.lv_doctor), "c14");

        // Category 微整形 -> its leaf service 203 opens FavorListActivity with that service's deals.
        click(favor, R.id.rl_service);
        ServiceActivity services = open(favor, R.id.tv_mini);
        ListView lvService = (ListView) services.findViewById(R.id.lv_service);
        // The service list must hold three rows before row 2, the leaf 203, can be tapped.
        assertTrue(idleUntil(() -> lvService.getAdapter().getCount() == 3));
        FavorListActivity byService = tapRow(services, R.id.lv_service, 2);
        assertRows((ListView) byService.findViewById(R.id.lv_doctor), "c5");
    }

    @Test
    public void dealPageCollectsAndOrdersOneOfTheDeal() {
        // Collecting and ordering below need a logged-in user.
        logIn();
        // Row 1 in the default order is c4, the deal whose caseId the consult check expects.
        FavorDetailActivity deal = tapRow(openDeals(), R.id.lv_favor, 1);
        // The more-comments link shows only once the detail reply has arrived, so it serves as the
        // loaded signal for the field checks after it.
        assertTrue(idleUntil(() -> deal.findViewById(R.id.tv_more_comment).isShown()));
        assertEquals("95", text(deal, R.id.tv_eg_count));
        assertEquals(1, ((ViewGroup) deal.findViewById(R.id.ll_comment)).getChildCount());

        click(deal, R.id.rl_collect);
        awaitToast("收藏成功");
        assertTrue(deal.findViewById(R.id.tv_collect_cancel).isShown());
        click(deal, R.id.tv_more_comment);
        // getNextStartedActivity removes the intent it returns, so this check must come before the
        // consult click, or the consult check would read the comment screen's intent.
        started(deal, CommentListActivity.class);
        click(deal, R.id.rl_consult);
        assertEquals("c4", data(shadowOf(deal).getNextStartedActivity()).get("caseId"));

        FavorOrderActivity order = open(deal, R.id.rl_pay);
        // The second doctor (d5, 400) and his first service (0): priced and booked with him.
        ((GridView) order.findViewById(R.id.gv_doctor)).performItemClick(null, 1, 1);
        GridView services = (GridView) order.findViewById(R.id.gv_service);
        services.performItemClick(null, 0, 0);
        // The total is a float, so a price of 400 shows as 400.0.
        assertEquals("￥400.0", text(order, R.id.tv_total));
        click(order, R.id.tv_confirm);
        // Confirming sends the order, and idleFollow waits for its reply before building the pay
        // screen.
        PayOrderActivity pay = idleFollow(order);
        Store store = server().store();
        JsonObject saved = store.orders.get(0);
        // One order takes one unit off c4's stock.
        assertEquals("99", Store.byId(store.cases, "c4").get("quantity").getAsString());
        assertEquals("1", saved.get("orderStatus").getAsString());
        assertTrue(saved.get("inGroup").getAsBoolean());
        assertEquals("d5", saved.get("selectDoctorId").getAsString());
        // The pay screen shows the stored total as String.valueOf of its float, e.g. 400.0.
        assertEquals(String.valueOf(saved.get("totalPrice").getAsFloat()), text(pay, R.id.tv_fee));
    }

    @Test
    public void soldOutDealIsRefusedAndKeepsTheUserOnTheOrderForm() {
        logIn();
        synchronized (server().store()) {
            // A stock of one lets the first order through and leaves nothing for the second.
            Store.byId(server().store().cases, "c5").addProperty("quantity", "1");
        }
        // c5 is row 0 of the default order.
        FavorDetailActivity deal = tapRow(openDeals(), R.id.lv_favor, 0);
        FavorOrderActivity order = open(deal, R.id.rl_pay);
        // Confirming before a service is chosen is refused with a toast.
        clickExpecting(order, R.id.tv_confirm, "请选择对应服务");
        ((GridView) order.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
        click(order, R.id.tv_confirm);
        // This also takes the pay screen's intent off the queue, so the null check below sees only
        // what the second confirm starts.
        idleFollow(order);
        click(order, R.id.tv_confirm);
        awaitToast("该聚优惠已售完");
        assertNull(shadowOf(order).getNextStartedActivity());
        // The refused second order adds nothing to the store.
        assertEquals(1, server().store().orders.size());
    }
}
