/*
 * Plain stand-in for the UnionPay payment plugin (billing): its payment screen finishes at once
 * with RESULT_OK and the extra "pay_result" = "fail" (unpaid). Only a test's own call to
 * setTestResult("success" or "cancel") changes the answer, for the next PayActivity only.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String nextResult;

    /** Test hook: the pay_result of the next PayActivity; afterwards it is "fail" again. */
    public static synchronized void setTestResult(String result) {
        nextResult = result;
    }

    private static synchronized String takeResult() {
        String result = nextResult != null ? nextResult : "fail";
        nextResult = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", takeResult());
        setResult(RESULT_OK, data);
        finish();
    }
}
