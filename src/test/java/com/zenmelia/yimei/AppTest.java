package com.zenmelia.yimei;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zenmelia.yimei.model.UserInfo;
import com.zenmelia.yimei.util.SPUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import clinic.stub.StubServer;

/**
 * Base of the app's Robolectric tests: the server replacement behind the JVM's HTTP proxy, the
 * launcher activity, and following the activities the app starts (Robolectric records them only).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static StubServer server;

    /** The server replacement, started on first use (once per Robolectric sandbox, i.e. per JVM run) with the proxy set to it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** Gives every test the server's store as loaded from its data file. */
    @Before
    public void resetServer() {
        server().store().reset();
    }

    /** Builds the activity the manifest marks MAIN/LAUNCHER, as the host starts the app (created, resumed, visible). */
    public static <T extends Activity> T launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return build(intent);
    }

    /** Builds the activity that {@code from} started last (with or without a result wanted), with its intent. */
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
        }
        return build(intent);
    }

    /** Hands the result {@code to} set (setResult) back to {@code from}'s onActivityResult, as when {@code to} finishes. */
    public static void returnResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(to);
        shadowOf(from).receiveResult(to.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Idles the main looper until the condition holds (true) or 10 s pass (false); async replies arrive there. */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 10000);
    }

    /** Idles the main looper until the condition holds (true) or the given milliseconds pass (false). */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Makes the data file's user u1 the one logged in on the device, as LoginActivity stores a user after login. */
    public static UserInfo logIn() {
        UserInfo user = new Gson().fromJson(server().store().byId(server().store().users, "u1"), UserInfo.class);
        SPUtil.saveObjectToShare("key_userinfo", user);
        return user;
    }

    /** The text of the latest toast shown, or null if none. */
    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T build(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
