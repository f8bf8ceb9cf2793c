/*
 * Plain stand-in for ShareSDK (sign-in through Weibo/QQ): the listener that Platform.showUser
 * answers (onError unless a test has set a platform user, then onComplete).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
