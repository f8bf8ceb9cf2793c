package com.zenmelia.yimei.activity.user;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.model.CaseInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import clinic.stub.MineApi;
import clinic.stub.Store;

/** Issue 8, job 1: the order list (服务记录) reached from the user centre. Also holds the helpers of the tests. */
public class MyOrderTest extends AppTest {

    @Test
    public void tabsListOrdersWithStatusLabelsAndCaseLink() throws IOException {
        JsonObject unpaid = order("c1", "1");
        JsonObject paid = order("c3", "8");
        MyOrderActivity screen = openFromUserCenter(R.id.tv_order);
        ListView lv = screen.findViewById(R.id.lv_order);
        rows(lv, 2);
        assertRow(lv.getChildAt(0), paid, "已付款未确认", null, "申请退款");
        assertRow(lv.getChildAt(1), unpaid, "未付款", "取消服务", "立即付款");

        screen.findViewById(R.id.rl_unpay).performClick();
        rows(lv, 1);
        assertRow(lv.getChildAt(0), unpaid, "未付款", "取消服务", "立即付款");
        screen.findViewById(R.id.rl_pay).performClick();
        assertTrue(idleUntil(() -> text(lv.getChildAt(0), R.id.tv_orderNo).endsWith(paid.get("orderNo").getAsString())));
        assertEquals(1, lv.getAdapter().getCount());

        lv.getChildAt(0).findViewById(R.id.tv_case).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c3", ((CaseInfo) next.getSerializableExtra("data")).get_id());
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
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        Activity pay = follow(screen);
        returnResult(screen, pay);
        assertEquals("支付失败", latestToast());
        assertEquals("1", status(id(unpaid)));

        lv.getChildAt(0).findViewById(R.id.bt_right).performClick();
        confirm("确认申请退款");
        assertTrue(idleUntil(() -> "退款处理中".equals(text(lv.getChildAt(0), R.id.tv_status))));
        assertEquals("申请退款成功", latestToast());
        assertEquals("6", status(id(paid)));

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
        synchronized (server().store()) {
            JsonObject other = new JsonObject();
            other.addProperty("_id", "u2");
            other.addProperty("userName", "13700000000");
            server().store().users.add(other);
        }
        String foreign = post("confirmOrder", "userId", "u2", "caseId", "c1", "phone", "137", "selectDoctorId", "",
                "selectNo", "0", "inGroup", "false").getAsJsonObject("data").get("_id").getAsString();

        // Paid tab: every status after payment ("2".."8"), newest first, none of another user's.
        JsonObject list = post("getOrders", "userId", "u1", "type", "2");
        assertEquals(2, list.getAsJsonArray("data").size());
        assertEquals(id(confirmed), list.getAsJsonArray("data").get(0).getAsJsonObject().get("_id").getAsString());

        assertEquals("该订单不能取消", refusal("cancelOrder", "userId", "u1", "orderId", id(paid)));
        assertEquals("该订单不能申请退款", refusal("refundOrder", "userId", "u1", "orderId", id(unpaid)));
        assertEquals("订单不存在", refusal("cancelOrder", "userId", "u1", "orderId", foreign));
        assertEquals("用户不存在，请重新登录", refusal("getOrders", "userId", "nobody", "type", "0"));
        assertEquals("1", status(foreign));
    }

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

    // ---- helpers shared by the tests ----

    /** Logs u1 in, starts the app, opens the user centre from Home's "我的" and then its entry. */
    static <T extends Activity> T openFromUserCenter(int entry) {
        logIn();
        HomeActivity home = launch();
        home.findViewById(R.id.tv_right).performClick();
        UserCenterActivity centre = follow(home);
        centre.findViewById(entry).performClick();
        return follow(centre);
    }

    /** A test's own POST of a request code to the server, through the proxy as the app sends it; the envelope. */
    static JsonObject post(String code, String... pairs) throws IOException {
        server();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], UTF_8)).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.clinic.example/app/" + code).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    /** The errorMsg of a request the server must refuse. */
    static String refusal(String code, String... pairs) throws IOException {
        JsonObject env = post(code, pairs);
        assertFalse(env.get("success").getAsBoolean());
        return env.get("errorMsg").getAsString();
    }

    /** A new order of u1 for the case (its first doctor and package), brought to status "1", "8" (paid) or "2" (confirmed). */
    static JsonObject order(String caseId, String status) throws IOException {
        JsonObject order = post("confirmOrder", "userId", "u1", "caseId", caseId, "phone", "13900000000",
                "selectDoctorId", "", "selectNo", "0", "inGroup", "false").getAsJsonObject("data");
        if (!status.equals("1")) {
            assertTrue(post("simulOrder", "orderNo", order.get("orderNo").getAsString(), "flag", "false")
                    .get("success").getAsBoolean());
        }
        if (status.equals("2")) {
            MineApi.confirmOrder(server().store(), id(order));
        }
        return order;
    }

    static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    /** The status of the order (its _id) in the server's store. */
    static String status(String order) {
        synchronized (server().store()) {
            return Store.byId(server().store().orders, order).get("orderStatus").getAsString();
        }
    }

    /** Waits until the list holds n rows and has laid them out. */
    static void rows(ListView lv, int n) {
        assertTrue("rows: " + n, idleUntil(() -> lv.getAdapter().getCount() == n && !lv.isLayoutRequested()
                && (n == 0) == (lv.getChildCount() == 0)));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Checks the latest dialog's message and presses its positive button. */
    static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

}
