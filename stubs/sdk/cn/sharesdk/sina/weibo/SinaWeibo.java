/*
 * Plain stand-in for ShareSDK's Sina Weibo platform (sign-in): a Platform named "SinaWeibo",
 * not authorised unless a test sets a user with Platform.setTestUser("SinaWeibo", ...).
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public SinaWeibo(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "SinaWeibo";
    }
}
