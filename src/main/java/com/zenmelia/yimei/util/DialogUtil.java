/*
 * Builds AlertDialogs without showing them, so the caller must call show() on the result.
 */
package com.zenmelia.yimei.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    /**
     * A message with one button that just closes it.
     */
    public static AlertDialog getAlertDialog(Context context, String msg, String btn) {
        // A null listener makes the button simply close the dialog.
        return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(btn, null).create();
    }

    /**
     * The negative button just closes it.
     */
    public static AlertDialog getAlertDialog(Context context, String title, String msg, String posText, String negText,
                                             DialogInterface.OnClickListener posListener) {
        // Passes a null negative listener, so the negative button only closes the dialog.
        return getAlertDialog(context, title, msg, posText, negText, posListener, null);
    }

    public static AlertDialog getAlertDialog(Context context, String title, String msg, String posText, String negText,
                                             DialogInterface.OnClickListener posListener,
                                             DialogInterface.OnClickListener negListener) {
        // Both button listeners may be null, in which case a tap only closes the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(posText, posListener)
                .setNegativeButton(negText, negListener).create();
    }
}
