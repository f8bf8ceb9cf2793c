/*
 * Callback the adapters use to report a tapped view together with its list position.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.view.View;

public interface OnCustomListener {
    public void onCustomerListener(View view, int position);
}
