/*
 * Plain stand-in for ShareSDK's QQ platform (sign-in): a Platform named "QQ",
 * not authorised unless a test sets a user with Platform.setTestUser("QQ", ...).
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "QQ";
    }
}
