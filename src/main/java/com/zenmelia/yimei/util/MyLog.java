/*
 * Forwards an error message and its throwable to Android's Log.e.
 */
package com.zenmelia.yimei.util;

import android.util.Log;

public class MyLog {

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
