package com.zenmelia.yimei.activity.user;

import static com.zenmelia.yimei.activity.user.AccountTest.awaitToast;
import static com.zenmelia.yimei.activity.user.AccountTest.click;
import static com.zenmelia.yimei.activity.user.AccountTest.deviceUser;
import static com.zenmelia.yimei.activity.user.AccountTest.openUserEntry;
import static com.zenmelia.yimei.activity.user.AccountTest.type;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenmelia.yimei.AppTest;
import com.zenmelia.yimei.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import clinic.stub.Store;

/** Issue 4, jobs 5-8: the user centre, profile, avatar, feedback and about. */
public class UserCenterTest extends AppTest {

    /** Test hook (the doctors' side is not part of the app): a consult thread of the user holding one entry. */
    private static void addConsultEntry(String userId, boolean fromUser, boolean read) {
        Store store = server().store();
        synchronized (store) {
            JsonObject thread = new JsonObject();
            thread.addProperty("_id", store.nextId("ct"));
            thread.addProperty("userId", userId);
            thread.addProperty("doctorId", "d1");
            thread.addProperty("hospitalId", "h1");
            thread.addProperty("caseId", "");
            thread.addProperty("time", Store.now());
            store.consults.add(thread);
            JsonObject talk = new JsonObject();
            talk.addProperty("_id", store.nextId("tk"));
            talk.addProperty("consultId", thread.get("_id").getAsString());
            talk.addProperty("flag", fromUser);
            talk.addProperty("content", "术后请按时复诊");
            talk.add("images", new JsonArray());
            talk.addProperty("date", Store.now());
            talk.addProperty("read", read);
            store.talks.add(talk);
        }
    }

    private static JsonObject u1() {
        return Store.byId(server().store().users, "u1");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row showing this text in one of the area lists, through its adapter. */
    private static void pick(Activity a, int list, String text) {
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

    private static void setDate(Activity a, int year, int month, int day) {
        click(a, R.id.tv_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static UserModifyActivity openProfile(UserCenterActivity centre) {
        click(centre, R.id.tv_revise);
        UserModifyActivity modify = follow(centre);
        assertTrue(idleUntil(() -> ((ListView) modify.findViewById(R.id.lv_country)).getAdapter().getCount() == 3
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        return modify;
    }

    @Test
    public void userCentreShowsUnreadDotsAndLogsOut() {
        logIn();
        addConsultEntry("u1", false, false);
        UserCenterActivity centre = openUserEntry();
        assertTrue(idleUntil(() -> centre.findViewById(R.id.im_consult_dot).getVisibility() == View.VISIBLE
                && centre.findViewById(R.id.im_msg_dot).getVisibility() == View.VISIBLE));

        click(centre, R.id.rl_quit);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("已退出", latestToast());
        assertNull(deviceUser());
        assertEquals("", JPushInterface.getAlias());
        assertTrue(centre.isFinishing());
        assertTrue(openUserEntry() instanceof LoginActivity);
    }

    @Test
    public void unreadCountsOnlyTheUsersOwnUnreadEntries() {
        logIn();
        Store.byId(server().store().messages, "n3").addProperty("read", true);
        addConsultEntry("u1", false, true);
        addConsultEntry("u1", true, false);
        addConsultEntry("u9", false, false);
        UserCenterActivity centre = openUserEntry();
        Dialog loading = ShadowDialog.getLatestDialog();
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
        click(modify, R.id.im_boy);
        setDate(modify, 1990, 2, 4);
        click(modify, R.id.tv_city);
        pick(modify, R.id.lv_country, "中国");
        pick(modify, R.id.lv_state, "广东");
        pick(modify, R.id.lv_city, "深圳");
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
        for (String key : new String[]{"birthday", "country", "state", "city"}) {
            stored.addProperty(key, "");
        }
        logIn();
        UserModifyActivity modify = openProfile(openUserEntry());
        type(modify, R.id.et_name, " ");
        click(modify, R.id.rl_modify);
        assertEquals("请输入正确的姓名", latestToast());
        type(modify, R.id.et_name, "李小美");
        click(modify, R.id.rl_modify);
        assertEquals("请输入生日", latestToast());
        setDate(modify, 1992, 4, 1);
        click(modify, R.id.rl_modify);
        assertEquals("请输入城市地区", latestToast());
        click(modify, R.id.tv_city);
        pick(modify, R.id.lv_country, "中国");
        click(modify, R.id.tv_confirm);
        assertEquals("请选择完整的城市地区", latestToast());
        assertEquals(View.VISIBLE, modify.findViewById(R.id.ll_area).getVisibility());
        assertEquals("", u1().get("birthday").getAsString());
    }

    @Test
    public void pickedAvatarIsUploadedAndShownInTheUserCentre() throws Exception {
        logIn();
        UserCenterActivity centre = openUserEntry();
        UserModifyActivity modify = openProfile(centre);
        click(modify, R.id.im_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(modify).getNextStartedActivityForResult();
        assertEquals(8, album.requestCode);
        Uri out = album.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Files.write(new File(out.getPath()).toPath(), png.toByteArray());
        shadowOf(modify).receiveResult(album.intent, Activity.RESULT_OK, null);
        awaitToast("头像修改成功");
        String avatar = u1().get("avatar").getAsString();
        assertArrayEquals(png.toByteArray(), server().store().uploads.get(avatar));
        assertEquals(avatar, deviceUser().getAvatar());

        modify.onBackPressed();
        returnResult(centre, modify);
        ImageView head = (ImageView) centre.findViewById(R.id.user_photo);
        assertTrue(idleUntil(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
    }

    @Test
    public void feedbackIsKeptAndAboutShowsTheVersion() {
        logIn();
        UserCenterActivity centre = openUserEntry();
        click(centre, R.id.tv_feedback);
        FeedBackActivity feedback = follow(centre);
        click(feedback, R.id.rl_submit);
        assertEquals("请输入你的意见...", latestToast());
        type(feedback, R.id.et_feedback, "希望增加夜间门诊");
        click(feedback, R.id.rl_submit);
        awaitToast("反馈成功");
        assertTrue(feedback.isFinishing());
        JsonObject kept = server().store().feedback.get(0);
        assertEquals("u1", kept.get("userId").getAsString());
        assertEquals("希望增加夜间门诊", kept.get("content").getAsString());

        click(centre, R.id.tv_about);
        AboutActivity about = follow(centre);
        assertEquals("当前版本：1.0", text(about, R.id.tv_version));
    }
}
