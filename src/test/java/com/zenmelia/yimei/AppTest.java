package com.zenmelia.yimei;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.activity.doctor.DoctorActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.model.DoctorInfo;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.util.SPUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import clinic.stub.MineApi;
import clinic.stub.Store;
import clinic.stub.StubServer;

/**
 * Base of the app's Robolectric tests: the server replacement behind the JVM's HTTP proxy, the
 * launcher activity, following the activities the app starts (Robolectric records them only), and
 * the steps and server calls that several test classes share.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    private static StubServer server;

    /** The server replacement, started on first use (once per Robolectric sandbox, i.e. per JVM run) with both proxies set to it and its cert trusted. */
    public static synchronized StubServer server() {
        // The server starts once per JVM and every later call reuses it, so the proxy ports set
        // below stay valid for all test classes.
        if (server == null) {
            server = StubServer.start();
            // Plain HTTP goes to the server's own port, and HTTPS is tunnelled through a separate
            // port, so the app's real addresses reach the server without changing the app.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
            // HttpsURLConnection then builds its sockets from the server's TLS context, so
            // handshakes through the tunnel succeed.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
        }
        return server;
    }

    /** Gives every test the server's store as loaded from its data file. */
    @Before
    public void resetServer() {
        // Runs before each test, so store changes one test makes (orders, comments, collections)
        // do not carry over into the next.
        server().store().reset();
    }

    /** Builds the activity the manifest marks MAIN/LAUNCHER, as the host starts the app (created, resumed, visible). */
    public static <T extends Activity> T launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves the MAIN/LAUNCHER entry; build needs the component this
        // intent names.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return build(intent);
    }

    /** Builds the activity that {@code from} started last (with or without a result wanted), with its intent. */
    public static <T extends Activity> T follow(Activity from) {
        // This takes the intent off Robolectric's record, so a second follow for the same start
        // fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
        }
        return build(intent);
    }

    /** Hands the result {@code to} set (setResult) back to {@code from}'s onActivityResult, as when {@code to} finishes. */
    public static void returnResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(to);
        // Robolectric matches the result to the intent that started the activity, which is the one
        // build gave it.
        shadowOf(from).receiveResult(to.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Idles the main looper until the condition holds (true) or 10 s pass (false); async replies arrive there. */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 10000);
    }

    /** Idles the main looper until the condition holds (true) or the given milliseconds pass (false). */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The condition is checked at least once, even with millis 0, because the deadline is
        // tested only after the first check.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idle first, so callbacks the background threads have posted run before the condition
            // is read.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The pause gives network threads time to post their replies to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Makes the data file's user u1 the one logged in on the device, as LoginActivity stores a user after login. */
    public static UserInfo logIn() {
        // The key must be the one the app reads the logged-in user from; see deviceUser.
        UserInfo user = new Gson().fromJson(server().store().byId(server().store().users, "u1"), UserInfo.class);
        SPUtil.saveObjectToShare("key_userinfo", user);
        return user;
    }

    /** The user logged in on the device, or null. */
    public static UserInfo deviceUser() {
        return (UserInfo) SPUtil.getObjectFromShare("key_userinfo");
    }

    /** The text of the latest toast shown, or null if none. */
    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles until this toast is the latest one, then forgets the toasts shown so far. */
    public static void awaitToast(String text) {
        assertTrue("toast " + text + ", latest " + latestToast(), idleUntil(() -> text.equals(latestToast())));
        // Clearing the toasts means a later awaitToast with the same text cannot pass on this old
        // one.
        ShadowToast.reset();
    }

    /** Taps the view {@code id} of the activity. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the view {@code id}; the toast it shows at once must be {@code toast}. */
    public static void clickExpecting(Activity a, int id, String toast) {
        click(a, id);
        // There is no idling, so only a toast the click shows synchronously counts.
        assertEquals(toast, latestToast());
    }

    /** Taps the view {@code id} of {@code from} and builds the activity the tap started. */
    public static <T extends Activity> T open(Activity from, int id) {
        click(from, id);
        return follow(from);
    }

    /** Idles until {@code from} has started an activity, then builds it as follow does. */
    public static <T extends Activity> T idleFollow(Activity from) {
        // Peek leaves the intent recorded, so follow can still take it.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return follow(from);
    }

    /** Takes the intent {@code from} started last off the record; it must start {@code cls}. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // If nothing was started, next is null and this throws instead of failing the assertion.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The _id of the model handed as "data" to the activity {@code from} started last, which must be {@code cls}. */
    public static String opened(Activity from, Class<?> cls) {
        return idOf(started(from, cls).getSerializableExtra("data"));
    }

    /** The map an intent carries as "data" (BaseActivity's intentWithData). */
    public static Map<?, ?> data(Intent intent) {
        return (Map<?, ?>) intent.getSerializableExtra("data");
    }

    /** Types the text into the field {@code id}. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text the TextView {@code id} of the activity shows. */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text the TextView {@code id} under the view shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The non-empty texts of the TextViews shown under the view, in layout order. */
    public static List<String> textsShown(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when any ancestor is hidden, so hidden subtrees add nothing.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The walk is depth-first with the parent before its children, which gives layout order.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(textsShown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Checks the latest dialog's message, presses its positive button and idles the main looper. */
    public static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Takes the start {@code from} made last for a result off both of Robolectric's records, so later waits for a start see only new ones. */
    public static ShadowActivity.IntentForResult takeForResult(Activity from) {
        // A start for a result is recorded in both lists. Taking only the for-result entry would
        // leave the plain one for idleFollow or started to pick up later.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Picks item {@code which} of the photo dialog (0 camera, then crop; 1 album) and answers each picker with the bytes. */
    public static void addPhoto(Activity screen, int which, byte[] bytes) throws IOException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog).clickOnItem(which);
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult started = takeForResult(screen);
        // Camera flow: capture (request 7), then the app's crop request (8). The album goes
        // straight to request 8.
        if (which == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            assertEquals(7, started.requestCode);
            // The result carries no data intent, so the bytes reach the app only through the file
            // at the picker intent's EXTRA_OUTPUT.
            write(started.intent, bytes);
            shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
            // Handling the camera result makes the app start the crop, which is answered below
            // like the album.
            started = takeForResult(screen);
            assertEquals("com.android.camera.action.CROP", started.intent.getAction());
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        }
        assertEquals(8, started.requestCode);
        write(started.intent, bytes);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** Home's user entry ("我的" on the title bar's right) and the screen it opens. */
    public static <T extends Activity> T openUserEntry() {
        return open(launch(), R.id.tv_right);
    }

    /** Logs u1 in, starts the app, opens the user centre from Home's "我的" and then its entry. */
    public static <T extends Activity> T openFromUserCenter(int entry) {
        logIn();
        return open(openUserEntry(), entry);
    }

    /** Home, then the tab whose menu image is {@code menu} (hospital or doctor), with its first list page laid out. */
    public static <T extends Activity> T openTab(int menu) {
        T tab = open(launch(), menu);
        // im_menu3 opens the doctor tab and its lv_doctor list; any other menu is treated as the
        // hospital tab.
        ListView lv = (ListView) tab.findViewById(menu == R.id.im_menu3 ? R.id.lv_doctor : R.id.lv_hospital);
        assertTrue(idleUntil(() -> lv.getChildCount() > 0));
        return tab;
    }

    /** Home, the doctor tab, that doctor's page, then the case tile of that name: the case's page. */
    public static CaseDetailActivity openCase(String doctorId, String caseName) {
        DoctorActivity doctors = open(launch(), R.id.im_menu3);
        tapRow(doctors, R.id.lv_doctor, (DoctorInfo d) -> doctorId.equals(d.get_id()));
        DoctorDetailActivity doctor = follow(doctors);
        ViewGroup tiles = (ViewGroup) doctor.findViewById(R.id.ll_caseshow);
        assertTrue(idleUntil(() -> tiles.getChildCount() > 0));
        // Every tile whose name matches is tapped. If none matches, follow fails because nothing
        // was started.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (caseName.equals(text(tile, R.id.tv_casename))) {
                tile.findViewById(R.id.rl_case).performClick();
            }
        }
        return follow(doctor);
    }

    /** Runs the main looper's tasks one at a time until {@code done} holds; the list may hold no row but of {@code type} between them. */
    public static void idleKeepingRowsOf(ListView lv, Class<?> type, BooleanSupplier done) throws InterruptedException {
        // Tasks run one at a time, rather than all at once through idle(), so the row check sees
        // the list between each pair of tasks.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(getMainLooper()).isIdle()) {
                // Nothing is queued yet; background replies need time to be posted.
                Thread.sleep(10);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                assertTrue(String.valueOf(lv.getAdapter().getItem(i)), type.isInstance(lv.getAdapter().getItem(i)));
            }
        }
    }

    /** Waits until the list holds n rows and has laid them out. */
    public static void rows(ListView lv, int n) {
        // The adapter count changes before layout, so the list must also be laid out, with
        // children exactly when n > 0.
        assertTrue("rows: " + n, idleUntil(() -> lv.getAdapter().getCount() == n && !lv.isLayoutRequested()
                && (n == 0) == (lv.getChildCount() == 0)));
    }

    /** The _id of every model a list holds, in its order. */
    public static List<String> ids(ListView lv) {
        List<String> ids = new ArrayList<>();
        // Before the first page arrives the adapter can be null, which gives an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            ids.add(idOf(lv.getAdapter().getItem(i)));
        }
        return ids;
    }

    /** Waits until the list holds exactly the models of these ids. */
    public static void assertRows(ListView lv, String... ids) {
        // List.equals compares order too, so the rows must come in exactly this order.
        assertTrue("rows " + ids(lv), idleUntil(() -> ids(lv).equals(asList(ids))));
    }

    /** The laid-out view of row {@code pos}, scrolled into sight. */
    public static View row(ListView lv, int pos) {
        lv.setSelection(pos);
        // setSelection takes effect on the next layout, hence the wait.
        assertTrue(idleUntil(() -> lv.getFirstVisiblePosition() <= pos && pos <= lv.getLastVisiblePosition()));
        // The child index is relative to the first visible row; for example, pos 12 with row 10
        // first visible is child 2.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    /** The view of row {@code pos} as the list's adapter makes it. */
    public static View item(ListView lv, int pos) {
        // With no convertView the adapter makes a fresh view that is not attached to the list.
        return lv.getAdapter().getView(pos, null, lv);
    }

    /** The name (tv_name) row {@code pos} shows. */
    public static String name(ListView lv, int pos) {
        return text(item(lv, pos), R.id.tv_name);
    }

    /** Taps row {@code pos} of the list, handing its listener the row's view. */
    public static void clickItem(ListView lv, int pos) {
        // The position is passed as the id too, so listeners that read the id get the position.
        lv.performItemClick(item(lv, pos), pos, pos);
    }

    /** Waits for a row whose model matches in the screen's list {@code listId} and taps it. */
    @SuppressWarnings("unchecked")
    public static <T> void tapRow(Activity screen, int listId, Predicate<T> which) {
        ListView lv = (ListView) screen.findViewById(listId);
        // The array lets the lambda hand the found position out.
        int[] pos = {-1};
        assertTrue("no such row", idleUntil(() -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (which.test((T) lv.getAdapter().getItem(i))) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // The listener gets no view, so this suits only listeners that read the position or model.
        lv.performItemClick(null, pos[0], pos[0]);
    }

    /** A finger drags over the list's PullToRefreshView: down (dy > 0) at the list's top, or up (dy < 0) at its end. */
    public static void pull(ListView lv, int dy) {
        // Pulling up needs the last row in sight and pulling down the first, or the view treats
        // the drag as a scroll.
        row(lv, dy < 0 ? lv.getAdapter().getCount() - 1 : 0);
        // The list's direct parent must be the PullToRefreshView.
        View pull = (View) lv.getParent();
        long t = SystemClock.uptimeMillis();
        int x = pull.getWidth() / 2, y = pull.getHeight() / 2;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // There are ten equal steps; for example, dy 300 moves to y+30, y+60, ... y+300.
            // Integer division truncates when dy is not a multiple of 10.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A finger holds row {@code pos} of the list past the long-press time, then lifts. */
    public static void longPress(ListView lv, int pos) {
        View row = row(lv, pos);
        long t = SystemClock.uptimeMillis();
        int x = row.getLeft() + row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by twice the timeout makes the long-press check posted at
        // ACTION_DOWN due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        // The lift is stamped after the hold, so the row sees a long press rather than a tap.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** A test's own POST of a request code to the server, through the proxy as the app sends it; the envelope. */
    public static JsonObject post(String code, String... pairs) throws IOException {
        // Makes sure the proxy properties are set before the connection below is opened.
        server();
        StringBuilder body = new StringBuilder();
        // pairs alternate name and value; an odd count throws. For example, ("a","1","b","x y")
        // gives "a=1&b=x+y", and no pairs give an empty body.
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], UTF_8)).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], UTF_8));
        }
        // This host is reached only through the proxy set in server().
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.clinic.example/app/" + code).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(UTF_8));
        }
        // An HTTP error status makes getInputStream throw an IOException rather than return an
        // envelope.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    /** The errorMsg of a request the server must refuse. */
    public static String refusal(String code, String... pairs) throws IOException {
        JsonObject env = post(code, pairs);
        assertFalse(env.get("success").getAsBoolean());
        return env.get("errorMsg").getAsString();
    }

    /** The _id of a JSON record. */
    public static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    /** Opens the user's thread with a doctor by a test's own doConsultAD call; the thread's id. */
    public static String openThread(String userId, String hospitalId, String doctorId, String content) throws IOException {
        JsonObject env = post("doConsultAD", "userId", userId, "hospitalId", hospitalId, "doctorId", doctorId,
                "caseId", "", "content", content);
        assertTrue(env.toString(), env.get("success").getAsBoolean());
        return env.getAsJsonObject("data").get("doctorContactId").getAsString();
    }

    /** A new order of u1 for the case (its first doctor and package), brought to status "1", "8" (paid) or "2" (confirmed). */
    public static JsonObject order(String caseId, String status) throws IOException {
        // An empty selectDoctorId and selectNo "0" take the case's first doctor and first package.
        JsonObject order = post("confirmOrder", "userId", "u1", "caseId", caseId, "phone", "13900000000",
                "selectDoctorId", "", "selectNo", "0", "inGroup", "false").getAsJsonObject("data");
        // Any status other than "1" pays the order first; "8" and "2" both go through this step.
        if (!status.equals("1")) {
            assertTrue(post("simulOrder", "orderNo", order.get("orderNo").getAsString(), "flag", "false")
                    .get("success").getAsBoolean());
        }
        if (status.equals("2")) {
            // Confirmation bypasses HTTP and acts on the store directly.
            MineApi.confirmOrder(server().store(), id(order));
        }
        return order;
    }

    /** The status of the order (its _id) in the server's store. */
    public static String status(String order) {
        // Locking on the store object is what the tests do elsewhere while reading or editing it
        // during server activity.
        synchronized (server().store()) {
            return Store.byId(server().store().orders, order).get("orderStatus").getAsString();
        }
    }

    /** The names of the hospital rows (ll_hospital) a service page shows, space-separated. */
    public static String hospitals(Activity page) {
        ViewGroup rows = page.findViewById(R.id.ll_hospital);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(text(rows.getChildAt(i), R.id.tv_name));
        }
        return sb.toString();
    }

    private static String idOf(Object model) {
        // Works for any model whose Gson form has an _id field; without one this throws.
        return new Gson().toJsonTree(model).getAsJsonObject().get("_id").getAsString();
    }

    private static void write(Intent intent, byte[] bytes) throws IOException {
        File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output path's folders may not exist yet in the sandbox.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T build(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible.
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
