/*
 * Lists city names as plain text rows. A row is highlighted when its name equals the first entry
 * of the select list. A tap on a row is forwarded to an optional OnCustomListener with the row
 * position. getView builds a new TextView on every call, so no row state carries over between
 * binds.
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

import java.util.List;

/**
 * 功能：城市列表适配器
 */
public class UserCityListAdapter extends BaseListAdapter<String> {

    /**
     * Optional; while it is null, taps are ignored.
     */
    private OnCustomListener listener;
    /**
     * Only the first element is read. If select is null or empty, no row is highlighted.
     */
    private List<String> select;

    public UserCityListAdapter(Context context, List<String> list, List<String> select) {
        super(context, list);
        this.select = select;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(mList.get(position));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in pixels: 20 on the left and 30 above and below, with none on the right.
        tv.setPadding(20, 30, 0, 30);
        // With select = ["Shanghai", "Beijing"], only the row whose text equals "Shanghai" gets
        // the highlight colour; every other row uses the normal grey.
        if (select != null && select.size() > 0 && mList.get(position).equals(select.get(0))) {
            tv.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.t585858));
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the tap happens, not when the row is bound.
                if (null != listener) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
        return tv;
    }

    /**
     * Because the click handlers read the field at tap time, setting or replacing the listener
     * also applies to rows that are already on screen.
     */
    public void setListener(OnCustomListener l) {
        listener = l;
    }

}
