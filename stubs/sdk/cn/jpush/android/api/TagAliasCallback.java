/*
 * Plain stand-in for the JPush SDK (push notifications): the callback that
 * JPushInterface.setAliasAndTags answers (here always with result code 0).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
