package com.zenmelia.yimei.activity.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmelia.yimei.AppTest;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

/** Steps the consultation tests share: the test's own server calls, photos, picking list rows. */
public final class ConsultSteps {
    private ConsultSteps() {
    }

    /** A test's own call on the server (as the backend's other clients would make it): the envelope. */
    public static JsonObject post(String code, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://www.clinic.example/app/" + code).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Opens u1's thread with a doctor by a test's own doConsultAD call; returns the thread id. */
    public static String openThread(String hospitalId, String doctorId, String content) throws Exception {
        JsonObject env = post("doConsultAD", "userId", "u1", "hospitalId", hospitalId, "doctorId", doctorId,
                "caseId", "", "content", content);
        assertTrue(env.toString(), env.get("success").getAsBoolean());
        return env.getAsJsonObject("data").get("doctorContactId").getAsString();
    }

    /**
     * Picks a photo in the screen's dialog (0 = camera, then crop; 1 = album): the test plays the
     * camera/album/crop app, writes a small image where the intent asks and hands back RESULT_OK.
     */
    public static byte[] addPhoto(Activity screen, int which) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(which);
        byte[] bytes = ("jpeg-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (which == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            write(started.intent, bytes);
            shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
            started = shadow.getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", started.intent.getAction());
        }
        write(started.intent, bytes);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        return bytes;
    }

    private static void write(Intent intent, byte[] bytes) throws Exception {
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(out.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** A finger pulling the list down from its top (the user has scrolled up to the first row). */
    public static void pullDown(View pull, ListView lv) {
        lv.setSelection(0);
        AppTest.idleUntil(() -> lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 100 + i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 700, 0));
    }

    /** Waits for a row that matches in the screen's list and taps it. */
    @SuppressWarnings("unchecked")
    public static <T> void tapRow(Activity screen, int listId, Predicate<T> which) {
        ListView lv = (ListView) screen.findViewById(listId);
        int[] pos = {-1};
        assertTrue("no such row", AppTest.idleUntil(() -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (which.test((T) lv.getAdapter().getItem(i))) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        }));
        lv.performItemClick(null, pos[0], pos[0]);
    }
}
