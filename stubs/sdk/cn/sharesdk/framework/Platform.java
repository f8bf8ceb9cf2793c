/*
 * Plain stand-in for ShareSDK (sign-in through Weibo/QQ), which is not available here.
 * No platform is authorised: isValid() is false, the db is empty and showUser ends in
 * listener.onError(platform, ACTION_USER_INFOR, throwable). Only a test's own call to
 * setTestUser(platformName, ...) gives a platform a user: then its db holds that user, isValid()
 * is true and showUser ends in onComplete(platform, ACTION_USER_INFOR, the user's fields).
 * Listener calls are posted to the main looper, as the real SDK answers asynchronously.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private static final HashMap<String, PlatformDb> testUsers = new HashMap<String, PlatformDb>();

    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(Context context) {
    }

    public abstract String getName();

    /** Test hook: gives every platform named platformName this user; a null userId removes it. */
    public static void setTestUser(String platformName, String userId, String userName, String userIcon) {
        synchronized (testUsers) {
            if (userId == null) {
                testUsers.remove(platformName);
            } else {
                testUsers.put(platformName, new PlatformDb(userId, userName, userIcon));
            }
        }
    }

    private PlatformDb testUser() {
        synchronized (testUsers) {
            return testUsers.get(getName());
        }
    }

    public boolean isValid() {
        return testUser() != null;
    }

    public PlatformDb getDb() {
        PlatformDb db = testUser();
        return db != null ? db : new PlatformDb(null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is kept but never read here; in ShareSDK, SSOSetting(true) makes authorisation use
     * the web page instead of the platform's own app.
     */
    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final PlatformDb db = testUser();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (db == null) {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new Throwable(getName() + " is not authorised (ShareSDK stand-in)"));
                } else {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    res.put("userId", db.getUserId());
                    res.put("userName", db.getUserName());
                    res.put("userIcon", db.getUserIcon());
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }
}
