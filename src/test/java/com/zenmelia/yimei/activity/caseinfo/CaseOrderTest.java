/*
 * Drives a case's page and what it leads to: its comments and comment list pages, collecting the
 * case, the booking form's checks, paying through PayActivity, and the server's refusals of
 * transaction numbers. Every test begins from the store that AppTest resets. Some tests change the
 * store while holding its lock, before opening any screen, so the app's first requests already see
 * those changes. Screens fill asynchronously, so the tests wait with idleUntil or idleFollow
 * before reading them. Expected texts and numbers are those of the server's data file.
 */
package com.zenmelia.yimei.activity.caseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.HomeActivity;
import com.zenmelia.yimei.activity.consult.ConsultActivity;
import com.zenmelia.yimei.activity.user.MyOrderActivity;
import com.zenmelia.yimei.model.CommentInfo;
import com.zenmelia.yimei.net.ProtocolBill;
import com.zenmelia.yimei.widgets.PullToRefreshView;

import org.junit.Test;

import java.util.Map;

import clinic.stub.CaseOrderApi;
import clinic.stub.Store;

/** A case's page, booking it and paying the order. */
public class CaseOrderTest extends AppTest {

    /** Home -> Doctor tab -> the doctor -> the case tile on the doctor's page -> CaseDetailActivity. */
    @Test
    public void caseOnSaleShowsItsDetailCommentsAndControls() {
        CaseDetailActivity page = openCase("d1", "全切双眼皮案例：告别肿眼泡");
        ViewGroup comments = (ViewGroup) page.findViewById(R.id.ll_comment);
        // The comments arrive with the page's reply; two rows means the data file holds two
        // comments for this case.
        assertTrue(idleUntil(() -> comments.getChildCount() == 2));
        assertEquals("医院：北京京华整形医院", text(page, R.id.tv_hospital));
        assertEquals("医生：张明华", text(page, R.id.tv_doctor));
        assertEquals("36", text(page, R.id.tv_eg_count));
        // Newest comment first, with its stars.
        assertEquals("小鹿", text(comments.getChildAt(0), R.id.tv_name));
        for (int id : new int[]{R.id.rl_collect, R.id.rl_consult, R.id.rl_pay, R.id.tv_video, R.id.tv_more_comment}) {
            assertTrue(page.findViewById(id).isShown());
        }
        // No user is logged in, so the tap answers at once with a toast and sends nothing to the
        // server.
        clickExpecting(page, R.id.rl_collect, "请先登录");

        click(page, R.id.tv_video);
        // Taking the video intent off the record matters: otherwise open() below would follow the
        // video start instead of the comment list.
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://video.clinic.example/case/c1.mp4", video.getDataString());

        CommentListActivity all = open(page, R.id.tv_more_comment);
        ListView lv = (ListView) all.findViewById(R.id.lv_doctor);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 2));
        // item() asks the adapter for the row's view directly, so no layout or scrolling is
        // needed; row 1 is the older of the two comments.
        View row = item(lv, 1);
        assertEquals("王女士", text(row, R.id.tv_name));
        assertEquals("2024-03-12 14:20:00", text(row, R.id.tv_comment_time));
    }

    @Test
    public void casePageCarriesTheLatestThreeCommentsAndTheListPagesAllMaskingAnonymousOnes() {
        // The store is shared with the server's thread, so it is changed under its lock, and
        // before openCase so the case's first fetch already sees ten more comments (twelve in
        // all).
        synchronized (server().store()) {
            for (int day = 1; day <= 10; day++) {
                JsonObject c = new JsonObject();
                c.addProperty("caseId", "c1");
                c.addProperty("userName", "李小美");
                c.addProperty("comment", "第" + day + "天");
                c.addProperty("commentDate", String.format("2024-07-%02d 10:00:00", day));
                // Only day 10, the newest, is anonymous; it comes first on the page and must show
                // the masked name.
                c.addProperty("anonymous", day == 10);
                server().store().comments.add(c);
            }
        }
        CaseDetailActivity page = openCase("d1", "全切双眼皮案例：告别肿眼泡");
        ViewGroup latest = (ViewGroup) page.findViewById(R.id.ll_comment);
        // Of the twelve comments the page shows three, newest first: days 10, 9 and 8.
        assertTrue(idleUntil(() -> latest.getChildCount() == 3));
        assertEquals("匿名用户", text(latest.getChildAt(0), R.id.tv_name));
        assertEquals("第9天", text(latest.getChildAt(1), R.id.tv_comment));

        CommentListActivity all = open(page, R.id.tv_more_comment);
        ListView lv = (ListView) all.findViewById(R.id.lv_doctor);
        // The first list page holds ten rows; one footer refresh adds the remaining two, and the
        // data file's own comment is last at index 11; a third page is empty, so the app toasts
        // and keeps 12.
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 10));
        PullToRefreshView pull = (PullToRefreshView) all.findViewById(R.id.pull_refresh_view);
        all.onFooterRefresh(pull);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() == 12));
        assertEquals("王女士", ((CommentInfo) lv.getAdapter().getItem(11)).getUserName());
        all.onFooterRefresh(pull);
        awaitToast("暂无数据");
        assertEquals(12, lv.getAdapter().getCount());
    }

    @Test
    public void caseNotOnSaleShowsOnlyItsNameAndIntroduction() {
        CaseDetailActivity page = openCase("d15", "成都颧骨整形案例");
        // The name is shown only after the reply arrives, so the test waits for it before checking
        // that the sale controls stay hidden.
        assertTrue(idleUntil(() -> page.findViewById(R.id.tv_casename).isShown()));
        assertEquals("成都颧骨整形案例", text(page, R.id.tv_casename));
        for (int id : new int[]{R.id.ll_isGood, R.id.ll_menu, R.id.tv_video, R.id.ll_comment}) {
            assertFalse(page.findViewById(id).isShown());
        }
        assertTrue(page.findViewById(R.id.web_detail).isShown());
    }

    @Test
    public void loggedInUserCollectsAndUncollectsTheCase() {
        logIn();
        CaseDetailActivity page = openCase("d1", "全切双眼皮案例：告别肿眼泡");
        assertTrue(idleUntil(() -> ((ViewGroup) page.findViewById(R.id.ll_comment)).getChildCount() == 2));
        click(page, R.id.rl_collect);
        awaitToast("收藏成功");
        assertTrue(page.findViewById(R.id.tv_collect_cancel).isShown());
        // Collecting stores one record whose contentId is the case; uncollecting removes it,
        // leaving the list empty.
        assertEquals("c1", server().store().collections.get(0).get("contentId").getAsString());

        click(page, R.id.rl_collect);
        awaitToast("取消收藏成功");
        assertTrue(page.findViewById(R.id.tv_collect).isShown());
        assertTrue(server().store().collections.isEmpty());
    }

    /** Logged in, case c1 -> pay -> ConfirmOrderActivity. */
    private static ConfirmOrderActivity openBooking() {
        logIn();
        CaseDetailActivity page = openCase("d1", "全切双眼皮案例：告别肿眼泡");
        return open(page, R.id.rl_pay);
    }

    @Test
    public void bookingCreatesAnUnpaidOrderForTheChosenDoctorAndPackage() {
        ConfirmOrderActivity form = openBooking();
        GridView doctors = (GridView) form.findViewById(R.id.gv_doctor);
        GridView packages = (GridView) form.findViewById(R.id.gv_service);
        // The case lists two doctors, and the phone field is filled in advance with the logged-in
        // user's number.
        assertEquals(2, doctors.getAdapter().getCount());
        EditText phone = (EditText) form.findViewById(R.id.et_phone);
        assertEquals("13900000000", phone.getText().toString());

        // Nothing is chosen yet, so confirming stops with the package prompt.
        clickExpecting(form, R.id.tv_confirm, "请选择对应服务");
        // VIP尊享 is not in use: tapping it chooses nothing.
        packages.performItemClick(null, 2, 2);
        clickExpecting(form, R.id.tv_confirm, "请选择对应服务");

        // Doctor position 1 is d2 and package position 1 costs 1400, so the total reads ￥1400.0
        // and the stored order carries both values.
        doctors.performItemClick(null, 1, 1);
        packages.performItemClick(null, 1, 1);
        assertEquals("￥1400.0", text(form, R.id.tv_total));
        // A phone of only a space is refused like an empty one.
        phone.setText(" ");
        clickExpecting(form, R.id.tv_confirm, "请输入您的联系电话");
        phone.setText("13811112222");
        click(form, R.id.tv_confirm);

        // idleFollow waits for the confirmOrder reply before the pay page opens; the new order is
        // the store's first, with unpaid status "1".
        PayOrderActivity pay = idleFollow(form);
        JsonObject order = server().store().orders.get(0);
        assertEquals("u1", order.get("userId").getAsString());
        assertEquals("1", order.get("orderStatus").getAsString());
        assertEquals("d2", order.get("caseDoctorId").getAsString());
        assertEquals(1400f, order.get("totalPrice").getAsFloat(), 0f);
        assertEquals("13811112222", order.get("phone").getAsString());
        assertEquals("1400.0", text(pay, R.id.tv_fee));
    }

    @Test
    public void bookingACaseWithoutDoctorsAsksForOne() {
        synchronized (server().store()) {
            // An empty doctorList makes the form stop at the doctor check, even though no package
            // is chosen either.
            Store.byId(server().store().cases, "c1").add("doctorList", new com.google.gson.JsonArray());
        }
        ConfirmOrderActivity form = openBooking();
        clickExpecting(form, R.id.tv_confirm, "请选择医生");
    }

    /** A booked order of c1 (doctor d1, package 标准方案) on PayOrderActivity. */
    private static PayOrderActivity bookedOrder() {
        ConfirmOrderActivity form = openBooking();
        ((GridView) form.findViewById(R.id.gv_service)).performItemClick(null, 0, 0);
        click(form, R.id.tv_confirm);
        return idleFollow(form);
    }

    @Test
    public void payingFailsThenSucceedsAndTheSuccessPageLinksOn() {
        PayOrderActivity pay = bookedOrder();
        click(pay, R.id.tv_confirm);
        // Without a test result set, PayActivity hands back a failure: the toast shows and the
        // order stays at status "1".
        PayActivity unionPay = idleFollow(pay);
        returnResult(pay, unionPay);
        assertEquals("支付失败", latestToast());
        assertEquals("1", server().store().orders.get(0).get("orderStatus").getAsString());

        // With "success" set, the second attempt's result makes the pay page toast and start
        // PaySuccessActivity, which follow() then builds.
        PayActivity.setTestResult("success");
        click(pay, R.id.tv_confirm);
        unionPay = idleFollow(pay);
        returnResult(pay, unionPay);
        assertEquals("支付成功", latestToast());
        PaySuccessActivity done = follow(pay);

        click(done, R.id.tv_home);
        started(done, HomeActivity.class);
        click(done, R.id.tv_service);
        started(done, MyOrderActivity.class);
        click(done, R.id.tv_consult);
        // The consult link hands on the case, its doctor and "case" as whereFrom.
        Map<?, ?> data = data(started(done, ConsultActivity.class));
        assertEquals("c1", data.get("caseId"));
        assertEquals("d1", data.get("doctorId"));
        assertEquals("case", data.get("whereFrom"));
    }

    @Test
    public void transactionNumbersOnlyForUnpaidOrders() {
        PayOrderActivity pay = bookedOrder();
        Store store = server().store();
        String orderNo = store.orders.get(0).get("orderNo").getAsString();

        // An order number the store lacks is refused with the server's message.
        ProtocolBill.getInstance().getTN(pay, "YM999");
        awaitToast("订单不存在");

        // Paid (as UnionPay's confirmation would): "8", one more sale of the case, and no new transaction.
        CaseOrderApi.pay(store, orderNo);
        // One payment moves the order to "8" and the case's salesCount from 36 to 37.
        assertEquals("8", store.orders.get(0).get("orderStatus").getAsString());
        assertEquals("37", Store.byId(store.cases, "c1").get("salesCount").getAsString());
        // Once paid, the server refuses a new transaction number, so tapping pay shows the refusal
        // and starts nothing.
        click(pay, R.id.tv_confirm);
        awaitToast("该订单已支付或不可支付");
        assertNull(shadowOf(pay).getNextStartedActivity());
    }
}
