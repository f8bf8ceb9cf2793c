/*
 * Tests the order list reached from the user centre and the server's order rules. Rows are checked
 * for status label, order number, deposit and visible buttons. The tests then cover tab filters, a
 * failed payment, refund and cancel. Orders are seeded with order(case, status), and each order's
 * stored status is read back after each action. assertRow holds the per-row checks.
 */
package com.zenmelia.yimei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;

import org.junit.Test;

import java.io.IOException;

/** The order list (服务记录) reached from the user centre. */
public class MyOrderTest extends AppTest {

    @Test
    public void tabsListOrdersWithStatusLabelsAndCaseLink() throws IOException {
        // The row labels show that "1" is unpaid and "8" is paid but unconfirmed. The paid order
        // is made later, so it is row 0.
        JsonObject unpaid = order("c1", "1");
        JsonObject paid = order("c3", "8");
        MyOrderActivity screen = openFromUserCenter(R.id.tv_order);
        ListView lv = screen.findViewById(R.id.lv_order);
        rows(lv, 2);
        assertRow(lv.getChildAt(0), paid, "已付款未确认", null, "申请退款");
        assertRow(lv.getChildAt(1), unpaid, "未付款", "取消服务", "立即付款");

        // rl_unpay lists only the unpaid order, and rl_pay only the paid one.
        click(screen, R.id.rl_unpay);
        rows(lv, 1);
        assertRow(lv.getChildAt(0), unpaid, "未付款", "取消服务", "立即付款");
        click(screen, R.id.rl_pay);
        // Waits until row 0 shows the paid order's number, then checks that it is the only row.
        assertTrue(idleUntil(() -> text(lv.getChildAt(0), R.id.tv_orderNo).endsWith(paid.get("orderNo").getAsString())));
        assertEquals(1, lv.getAdapter().getCount());

        lv.getChildAt(0).findViewById(R.id.tv_case).performClick();
        assertEquals("c3", opened(screen, CaseDetailActivity.class));
    }

    @Test
    public void payFailsThenRefundAndCancel() throws IOException {
        JsonObject unpaid = order("c1", "1");
        JsonObject paid = order("c3", "8");
        MyOrderActivity screen = openFromUserCenter(R.id.tv_order);
        ListView lv = screen.findViewById(R.id.lv_order);
        rows(lv, 2);

        // Pay from the list: the UnionPay stand-in answers unpaid.
        lv.getChildAt(1).findViewById(R.id.bt_right).performClick();
        // Paying row 1 opens the payment screen, whose result is a failure. A toast shows and the
        // order stays "1".
        Activity pay = idleFollow(screen);
        returnResult(screen, pay);
        assertEquals("支付失败", latestToast());
        assertEquals("1", status(id(unpaid)));

        // Refunding row 0 needs confirmation; the paid order then becomes "6", shown as "退款处理中".
        lv.getChildAt(0).findViewById(R.id.bt_right).performClick();
        confirm("确认申请退款");
        assertTrue(idleUntil(() -> "退款处理中".equals(text(lv.getChildAt(0), R.id.tv_status))));
        assertEquals("申请退款成功", latestToast());
        assertEquals("6", status(id(paid)));

        // Cancelling row 1 removes the unpaid order from the list, leaving only the paid one.
        lv.getChildAt(1).findViewById(R.id.bt_left).performClick();
        confirm("确认取消服务");
        rows(lv, 1);
        assertEquals("订单取消成功", latestToast());
        assertTrue(text(lv.getChildAt(0), R.id.tv_orderNo).endsWith(paid.get("orderNo").getAsString()));
    }

    @Test
    public void orderRulesKeepToOwnerAndStatus() throws IOException {
        JsonObject unpaid = order("c1", "1");
        JsonObject paid = order("c3", "8");
        JsonObject confirmed = order("c7", "2");
        // A second user, u2, is added under the store lock so confirmOrder can make an order owned
        // by someone else.
        synchronized (server().store()) {
            JsonObject other = new JsonObject();
            other.addProperty("_id", "u2");
            other.addProperty("userName", "13700000000");
            server().store().users.add(other);
        }
        // The id of u2's new order; the last assert shows it was made as "1".
        String foreign = id(post("confirmOrder", "userId", "u2", "caseId", "c1", "phone", "137", "selectDoctorId", "",
                "selectNo", "0", "inGroup", "false").getAsJsonObject("data"));

        // Paid tab: every status after payment ("2".."8"), newest first, none of another user's.
        JsonObject list = post("getOrders", "userId", "u1", "type", "2");
        // Only u1's two paid-side orders are listed, and u2's order is not among them. The
        // confirmed order, made last, comes first.
        assertEquals(2, list.getAsJsonArray("data").size());
        assertEquals(id(confirmed), id(list.getAsJsonArray("data").get(0).getAsJsonObject()));

        // Cancel refuses a paid order and refund refuses an unpaid one. u2's order is reported as
        // not existing to u1 and is left at "1".
        assertEquals("该订单不能取消", refusal("cancelOrder", "userId", "u1", "orderId", id(paid)));
        assertEquals("该订单不能申请退款", refusal("refundOrder", "userId", "u1", "orderId", id(unpaid)));
        assertEquals("订单不存在", refusal("cancelOrder", "userId", "u1", "orderId", foreign));
        assertEquals("用户不存在，请重新登录", refusal("getOrders", "userId", "nobody", "type", "0"));
        assertEquals("1", status(foreign));
    }

    /**
     * A null left label means the left button must not be VISIBLE. The deposit text adds
     * totalPrice as a float, so a price of 500 is expected as "定金：￥500.0".
     */
    private static void assertRow(View row, JsonObject order, String status, String left, String right) {
        assertEquals(status, text(row, R.id.tv_status));
        assertEquals("服务号：" + order.get("orderNo").getAsString(), text(row, R.id.tv_orderNo));
        assertEquals("定金：￥" + order.get("totalPrice").getAsFloat(), text(row, R.id.tv_price));
        assertEquals(left != null, row.findViewById(R.id.bt_left).getVisibility() == View.VISIBLE);
        if (left != null) {
            assertEquals(left, text(row, R.id.bt_left));
        }
        assertEquals(right, text(row, R.id.bt_right));
    }
}
