/*
 * Lists countries as plain text rows, each showing getCountry(). The colour of each row comes from
 * that CountryInfo's own isSelect flag: highlighted when true, black when false. Taps are
 * forwarded with the row position to an optional OnCustomListener. A new TextView is built on each
 * getView call, so nothing carries over from an earlier bind.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.CountryInfo;

import java.util.List;

/**
 * 功能：国家列表适配器
 */
public class UserCountryListAdapter extends BaseListAdapter<CountryInfo> {

    /**
     * Optional; taps do nothing until setListener supplies one.
     */
    private OnCustomListener listener;

    public UserCountryListAdapter(Context context, List<CountryInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(mList.get(position).getCountry());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in pixels: 20 on the left and 30 above and below.
        tv.setPadding(20, 30, 0, 30);
        // The selection is read from the model on each bind. After the caller changes isSelect
        // flags and the list is redrawn, the colours follow those flags, and more than one row can
        // be highlighted if several flags are true.
        if (mList.get(position).isSelect()) {
            tv.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at tap time, so a listener set after binding still
                // receives taps.
                if (null != listener) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
        return tv;
    }

    /**
     * Replacing the listener also redirects taps from rows already displayed, because their
     * handlers read this field.
     */
    public void setListener(OnCustomListener l) {
        listener = l;
    }

}
