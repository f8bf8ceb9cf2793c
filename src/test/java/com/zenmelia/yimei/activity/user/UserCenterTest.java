/*
 * Covers the user centre and the screens it opens: unread dots for consults and messages, logout,
 * the profile editor with its date and three-level area picker, avatar upload, feedback and the
 * about page. Tests log in as u1 and open the centre. They then read u1's stored record, or the
 * store's uploads and feedback, to confirm what the app sent. The static helpers drive the profile
 * screen's dialog and lists. openProfile waits for that screen's loads before a test types into
 * it.
 */
package com.zenmelia.yimei.activity.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import clinic.stub.ConsultApi;
import clinic.stub.Store;

/** The user centre, profile, avatar, feedback and about. */
public class UserCenterTest extends AppTest {

    /** The user's thread with d4 (a test's own doConsultAD) holding the doctor's unread reply; the thread. */
    private static String repliedThread(String userId) throws IOException {
        // The doctor's reply is added through ConsultApi straight into the store, so it starts
        // unread.
        String thread = openThread(userId, "h2", "d4", "术后多久复诊");
        ConsultApi.addDoctorReply(server().store(), thread, "术后请按时复诊");
        return thread;
    }

    /**
     * Returns the stored record itself, so reads after a save see the server's change, and edits
     * before login change what the app loads.
     */
    private static JsonObject u1() {
        return Store.byId(server().store().users, "u1");
    }

    /** Taps the row showing this text in one of the area lists, through its adapter. */
    private static void pick(Activity a, int list, String text) {
        // Rows are built through the adapter's getView rather than taken from the ListView's
        // children, so rows that are not on screen can be matched too. Each row is treated as a
        // TextView, and the test fails if no row matches.
        ListView lv = (ListView) a.findViewById(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (text.equals(((TextView) row).getText().toString())) {
                row.performClick();
                return;
            }
        }
        fail("no row " + text);
    }

    /**
     * The month is zero-based as in DatePickerDialog, so 1990, 2, 4 shows as 1990-03-04. Idling
     * the main looper lets the OK click's work finish before the caller goes on.
     */
    private static void setDate(Activity a, int year, int month, int day) {
        click(a, R.id.tv_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The country list must hold three entries and no dialog may still show before the profile is
     * used.
     */
    private static UserModifyActivity openProfile(UserCenterActivity centre) {
        UserModifyActivity modify = open(centre, R.id.tv_revise);
        assertTrue(idleUntil(() -> ((ListView) modify.findViewById(R.id.lv_country)).getAdapter().getCount() == 3
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        return modify;
    }

    @Test
    public void userCentreShowsUnreadDotsAndLogsOut() throws IOException {
        logIn();
        repliedThread("u1");
        UserCenterActivity centre = openUserEntry();
        // Both dots must show: the consult dot for the doctor's unread reply, and the message dot
        // for an unread message.
        assertTrue(idleUntil(() -> centre.findViewById(R.id.im_consult_dot).getVisibility() == View.VISIBLE
                && centre.findViewById(R.id.im_msg_dot).getVisibility() == View.VISIBLE));

        // Logging out clears the device's stored user and the push alias, and closes the centre.
        // After that, the user entry leads to the login screen.
        click(centre, R.id.rl_quit);
        confirm("是否退出？");
        assertEquals("已退出", latestToast());
        assertNull(deviceUser());
        assertEquals("", JPushInterface.getAlias());
        assertTrue(centre.isFinishing());
        assertTrue(openUserEntry() instanceof LoginActivity);
    }

    @Test
    public void unreadCountsOnlyTheUsersOwnUnreadEntries() throws IOException {
        logIn();
        Store store = server().store();
        // With n3 marked read, the message dot should stay off. The consult dot must then ignore
        // both the user's own unread entry and another user's unread reply.
        Store.byId(store.messages, "n3").addProperty("read", true);
        // u1's thread: the doctor's reply read (getConsultDetail sent it), and the user's own entry
        // unread; another user's thread with the doctor's unread reply.
        String thread = repliedThread("u1");
        post("getConsultDetail", "userId", "u1", "consultId", thread, "gotopage", "1");
        post("consultText", "userId", "u1", "consultId", thread, "content", "好的");
        // u9 is a copy of u1 with a new id. It is added under the store lock, together with
        // marking the newest talk, the user's own "好的", as unread.
        JsonObject u9 = u1().deepCopy();
        u9.addProperty("_id", "u9");
        synchronized (store) {
            store.talks.get(store.talks.size() - 1).addProperty("read", false);
            store.users.add(u9);
        }
        repliedThread("u9");
        UserCenterActivity centre = openUserEntry();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Both dots are read only after the loading dialog closes and the counts have arrived.
        assertTrue(idleUntil(() -> !loading.isShowing()));
        assertNull(latestToast());
        assertEquals(View.GONE, centre.findViewById(R.id.im_consult_dot).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.im_msg_dot).getVisibility());
    }

    @Test
    public void profileIsSavedAndShownAgain() {
        logIn();
        UserCenterActivity centre = openUserEntry();
        UserModifyActivity modify = openProfile(centre);
        assertEquals("李小美", text(modify, R.id.et_name));
        type(modify, R.id.et_name, "王美丽");
        // Selecting im_boy is stored as "male".
        click(modify, R.id.im_boy);
        setDate(modify, 1990, 2, 4);
        click(modify, R.id.tv_city);
        pick(modify, R.id.lv_country, "中国");
        pick(modify, R.id.lv_state, "广东");
        pick(modify, R.id.lv_city, "深圳");
        // Confirming the area closes the panel once country, state and city are all picked.
        click(modify, R.id.tv_confirm);
        assertEquals(View.GONE, modify.findViewById(R.id.ll_area).getVisibility());
        type(modify, R.id.et_experience, "做过双眼皮");
        click(modify, R.id.rl_modify);
        awaitToast("信息修改成功");
        JsonObject stored = u1();
        assertEquals("王美丽", stored.get("name").getAsString());
        assertEquals("male", stored.get("gender").getAsString());
        assertEquals("深圳", stored.get("city").getAsString());

        modify.onBackPressed();
        returnResult(centre, modify);
        // Reopening the profile loads it again from the server, so the date, joined area,
        // experience and selected gender all come back from the stored record.
        UserModifyActivity again = openProfile(centre);
        assertEquals("王美丽", text(again, R.id.et_name));
        assertEquals("1990-03-04", text(again, R.id.tv_date));
        assertEquals("中国 广东 深圳", text(again, R.id.tv_city));
        assertEquals("做过双眼皮", text(again, R.id.et_experience));
        assertTrue(again.findViewById(R.id.im_boy).isSelected());
    }

    @Test
    public void profileChecksShowTheirToasts() {
        JsonObject stored = u1();
        // A partly filled record: the profile shows the fields it lacks empty.
        for (String key : new String[]{"birthday", "country", "state", "city"}) {
            stored.remove(key);
        }
        logIn();
        UserModifyActivity modify = openProfile(openUserEntry());
        // Each check blocks saving in turn: a blank name, then the birthday, then the area. A
        // country alone is not a full area, so the panel stays open.
        type(modify, R.id.et_name, " ");
        clickExpecting(modify, R.id.rl_modify, "请输入正确的姓名");
        type(modify, R.id.et_name, "李小美");
        clickExpecting(modify, R.id.rl_modify, "请输入生日");
        setDate(modify, 1992, 4, 1);
        clickExpecting(modify, R.id.rl_modify, "请输入城市地区");
        click(modify, R.id.tv_city);
        pick(modify, R.id.lv_country, "中国");
        clickExpecting(modify, R.id.tv_confirm, "请选择完整的城市地区");
        assertEquals(View.VISIBLE, modify.findViewById(R.id.ll_area).getVisibility());
        // No save reached the server, so the birthday is still absent.
        assertNull(u1().get("birthday"));
    }

    @Test
    public void pickedAvatarIsUploadedAndShownInTheUserCentre() throws Exception {
        logIn();
        UserCenterActivity centre = openUserEntry();
        UserModifyActivity modify = openProfile(centre);
        click(modify, R.id.im_photo);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 6 by 4 PNG is encoded with ImageIO so the avatar can be decoded. The server's
        // upload must match these bytes, and its key is also set on the device's user.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        addPhoto(modify, 1, png.toByteArray());
        awaitToast("头像修改成功");
        String avatar = u1().get("avatar").getAsString();
        assertArrayEquals(png.toByteArray(), server().store().uploads.get(avatar));
        assertEquals(avatar, deviceUser().getAvatar());

        modify.onBackPressed();
        returnResult(centre, modify);
        ImageView head = (ImageView) centre.findViewById(R.id.user_photo);
        // Once the centre reloads, it shows the new avatar through the image loader's rounded
        // displayer.
        assertTrue(idleUntil(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
    }

    @Test
    public void feedbackIsKeptAndAboutShowsTheVersion() {
        logIn();
        UserCenterActivity centre = openUserEntry();
        FeedBackActivity feedback = open(centre, R.id.tv_feedback);
        // An empty submit shows the prompt. A filled one is stored with u1's id and closes the
        // screen.
        clickExpecting(feedback, R.id.rl_submit, "请输入你的意见...");
        type(feedback, R.id.et_feedback, "希望增加夜间门诊");
        click(feedback, R.id.rl_submit);
        awaitToast("反馈成功");
        assertTrue(feedback.isFinishing());
        JsonObject kept = server().store().feedback.get(0);
        assertEquals("u1", kept.get("userId").getAsString());
        assertEquals("希望增加夜间门诊", kept.get("content").getAsString());

        AboutActivity about = open(centre, R.id.tv_about);
        assertEquals("当前版本：1.0", text(about, R.id.tv_version));
    }
}
