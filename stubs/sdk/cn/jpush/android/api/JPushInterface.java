/*
 * Plain stand-in for the JPush SDK (push notifications), which is not available here.
 * setAliasAndTags only keeps the alias and tags (tests read them back through getAlias() and
 * getTags()) and answers the callback with result code 0; nothing is sent anywhere.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static String alias;
    private static Set<String> tags;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags == null ? null : new HashSet<String>(tags);
        if (callback != null) {
            // The callback runs on the caller's thread before this returns; JPush answers later.
            callback.gotResult(0, alias, tags);
        }
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
