/*
 * Drives the review flow from the order list and checks the result in the server's store. Each
 * test seeds an order with order(case, status) and works through the screens. It then reads the
 * stored order back through comment and status to confirm what the app sent. The review helper
 * posts caseCommentAD as u1 and returns its errorMsg, so server rules can be checked without a
 * screen. The store object is locked around direct reads and edits of its data.
 */
package com.zenmelia.yimei.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import clinic.stub.Store;

/** Reviewing a confirmed order and following the review up. */
public class CommentTest extends AppTest {
    /**
     * Used as the picked photo's bytes. The server's stored upload is compared with them byte for
     * byte, so only their identity matters.
     */
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9};

    @Test
    public void reviewConfirmedOrderWithStarsTextAndPhoto() throws IOException {
        // A status "2" order is the one the list offers "立即评论" for, as the next asserts check.
        JsonObject order = order("c1", "2");
        MyOrderActivity orders = openFromUserCenter(R.id.tv_order);
        ListView lv = orders.findViewById(R.id.lv_order);
        rows(lv, 1);
        assertEquals("立即评论", text(lv.getChildAt(0), R.id.bt_right));
        lv.getChildAt(0).findViewById(R.id.bt_right).performClick();
        CommentActivity screen = follow(orders);

        // Submit is pressed before each missing field is filled, so each check's toast appears in
        // turn: medical score, service score, environment score, then text. Each refused submit
        // must leave the screen open for the next step.
        clickExpecting(screen, R.id.rl_submit, "请给医术评分");
        // The chosen stars are stored as scores: im_star5 in the medical bar gives schemeTec 5,
        // im_star4 in service gives schemeSev 4, and im_star3 in environment gives schemeEnv 3, as
        // the asserts after submit show.
        star(screen, R.id.star_medical, R.id.im_star5);
        clickExpecting(screen, R.id.rl_submit, "请给服务评分");
        star(screen, R.id.star_service, R.id.im_star4);
        clickExpecting(screen, R.id.rl_submit, "请给环境评分");
        star(screen, R.id.star_environment, R.id.im_star3);
        clickExpecting(screen, R.id.rl_submit, "请输入您的评价...");
        type(screen, R.id.et_content, "术后效果很好");
        // ll_noname sets the review as anonymous: the stored anonymous flag is asserted true, and
        // the case page later shows "匿名用户".
        click(screen, R.id.ll_noname);
        click(screen, R.id.im_add_image);
        addPhoto(screen, 1, PHOTO);
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.ll_pics)).getChildCount());

        click(screen, R.id.rl_submit);
        // The screen closes on success, and returnResult hands its result back to the order list.
        // The row's button only reads "追加评论" once the list has reloaded.
        assertTrue(idleUntil(screen::isFinishing));
        assertEquals("评价成功", latestToast());
        returnResult(orders, screen);
        assertTrue(idleUntil(() -> "追加评论".equals(text(lv.getChildAt(0), R.id.bt_right))));

        // A first review moves the order from "2" to "3"; the follow-up test sees "3" become "4".
        assertEquals("3", status(id(order)));
        JsonObject comment = comment(order);
        assertEquals(5f, comment.get("schemeTec").getAsFloat(), 0f);
        assertEquals(4f, comment.get("schemeSev").getAsFloat(), 0f);
        assertEquals(3f, comment.get("schemeEnv").getAsFloat(), 0f);
        assertTrue(comment.get("anonymous").getAsBoolean());
        // The image array holds the key under which the server kept the upload, so looking it up
        // in uploads checks that the bytes arrived unchanged.
        String stored = comment.getAsJsonArray("image").get(0).getAsString();
        assertArrayEquals(PHOTO, server().store().uploads.get(stored));

        // The case's page shows the review, under a masked name.
        lv.getChildAt(0).findViewById(R.id.tv_case).performClick();
        CaseDetailActivity caseScreen = follow(orders);
        View decor = caseScreen.getWindow().getDecorView();
        assertTrue(idleUntil(() -> textsShown(decor).containsAll(List.of("术后效果很好", "匿名用户"))));
    }

    @Test
    public void followUpWithinThirtyDays() throws IOException {
        JsonObject order = order("c1", "2");
        // The first review is posted directly with all three scores at 5; "" means it was
        // accepted. That is why the follow-up screen's medical image is the five-star drawable.
        assertEquals("", review(order, "false", "5"));
        MyOrderActivity orders = openFromUserCenter(R.id.tv_order);
        ListView lv = orders.findViewById(R.id.lv_order);
        rows(lv, 1);
        lv.getChildAt(0).findViewById(R.id.bt_right).performClick();
        CommentMoreActivity screen = follow(orders);
        // The follow-up screen repeats the first review's text and the commentDate the server
        // stored for it.
        assertEquals("第一次评价", text(screen, R.id.tv_comment));
        assertEquals(comment(order).get("commentDate").getAsString(), text(screen, R.id.tv_comment_time));
        assertEquals(R.drawable.im_star_five,
                shadowOf(screen.findViewById(R.id.im_medical).getBackground()).getCreatedFromResId());

        // Unlike a first review, no star steps come before the text check here.
        clickExpecting(screen, R.id.rl_submit, "请输入您的评价...");
        type(screen, R.id.et_content, "三个月后依然满意");
        click(screen, R.id.im_add_image);
        addPhoto(screen, 1, PHOTO);
        click(screen, R.id.rl_submit);
        assertTrue(idleUntil(screen::isFinishing));
        assertEquals("追加评价成功", latestToast());
        returnResult(orders, screen);
        // After the follow-up, the button reads "立即评论" again and the status is "4". The new photo
        // is kept under secondImage, not image.
        assertTrue(idleUntil(() -> "立即评论".equals(text(lv.getChildAt(0), R.id.bt_right))));
        assertEquals("4", status(id(order)));
        assertEquals(1, comment(order).getAsJsonArray("secondImage").size());

        lv.getChildAt(0).findViewById(R.id.tv_case).performClick();
        CaseDetailActivity caseScreen = follow(orders);
        View decor = caseScreen.getWindow().getDecorView();
        assertTrue(idleUntil(() -> textsShown(decor).containsAll(List.of("第一次评价", "三个月后依然满意"))));
    }

    @Test
    public void reviewRulesFollowStatusScoresAndTime() throws IOException {
        JsonObject unpaid = order("c1", "1");
        JsonObject confirmed = order("c3", "2");
        // Refusals: an unpaid order ("1") takes no first review, a confirmed order takes no
        // follow-up before a first review, and a score of 6 is outside 1 to 5. None of these
        // refusals moves the status off "2".
        assertEquals("该订单不能评价", review(unpaid, "false", "4"));
        assertEquals("该订单不能追加评价", review(confirmed, "true", "0"));
        assertEquals("评分须为1到5分", review(confirmed, "false", "6"));
        assertEquals("2", status(id(confirmed)));
        // One first review is accepted; a second first review on the same order is then refused.
        assertEquals("", review(confirmed, "false", "4"));
        assertEquals("该订单不能评价", review(confirmed, "false", "4"));

        // Thirty days after the review the follow-up is closed: grey button, no screen, refused.
        synchronized (server().store()) {
            // The stored comment's date is moved back past the follow-up window. The store is
            // locked so the server does not read the record half-changed.
            comment(confirmed).addProperty("commentDate", "2020-01-01 10:00:00");
        }
        MyOrderActivity orders = openFromUserCenter(R.id.tv_order);
        ListView lv = orders.findViewById(R.id.lv_order);
        // Two rows: c1's unpaid order and the confirmed one. Only the confirmed order can show
        // "追加评论", so it is row 0.
        rows(lv, 2);
        assertEquals("追加评论", text(lv.getChildAt(0), R.id.bt_right));
        lv.getChildAt(0).findViewById(R.id.bt_right).performClick();
        assertNull(shadowOf(orders).getNextStartedActivity());
        assertEquals("已超过追加评价的期限", review(confirmed, "true", "0"));
        assertEquals("3", status(id(confirmed)));
    }

    /**
     * Taps one star inside a star bar; the star's id sets the score, so im_star5 gives 5.
     */
    private static void star(Activity screen, int bar, int star) {
        screen.findViewById(bar).findViewById(star).performClick();
    }

    /** A test's own caseCommentAD on u1's order, the three scores alike; the answer's errorMsg ("" on success). */
    private static String review(JsonObject order, String isSecond, String score) throws IOException {
        // The same score goes to all three fields, and the text and anonymity are fixed. isSecond
        // "true" asks for a follow-up instead of a first review.
        return post("caseCommentAD", "userId", "u1", "orderId", id(order), "isSecond", isSecond, "isAnonymous", "false",
                "comment", "第一次评价", "schemeSev", score, "schemeTec", score, "schemeEnv", score).get("errorMsg").getAsString();
    }

    /** The comment kept on the order in the server's store. */
    private static JsonObject comment(JsonObject order) {
        // The returned object is the stored comment itself, not a copy. The thirty-day test edits
        // it to change what the server holds.
        Store store = server().store();
        synchronized (store) {
            return Store.byId(store.orders, id(order)).getAsJsonObject("comment");
        }
    }
}
