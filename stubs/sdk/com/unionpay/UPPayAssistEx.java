/*
 * Plain stand-in for the UnionPay payment plugin (billing), which is not available here.
 * startPayByJAR starts the given PayActivity class for a result (request code 10, with the
 * transaction number and mode as extras "tn" and "mode"); nothing is charged.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
