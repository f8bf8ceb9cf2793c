/*
 * Plain stand-in for ShareSDK (sign-in through Weibo/QQ), which is not available here.
 * initSDK does nothing: no platform is configured or authorised.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
