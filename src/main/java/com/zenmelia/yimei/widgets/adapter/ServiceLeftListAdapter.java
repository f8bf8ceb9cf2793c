/*
 * Builds a full-width TextView for each ServiceInfo showing its service name. A selected item is
 * coloured t188ce1 on the im_city_selected background; any other is black on im_city. Each view
 * forwards its taps with the row position to the listener set by setListener.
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
import com.zenmelia.yimei.model.ServiceInfo;

import java.util.List;

public class ServiceLeftListAdapter extends BaseListAdapter<ServiceInfo> {

    /**
     * Stays null until setListener is called, and taps are ignored until then.
     */
    private OnCustomListener listener;

    public ServiceLeftListAdapter(Context context, List<ServiceInfo> mList) {
        super(context, mList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(mContext);
        // AbsListView.LayoutParams are used because the view goes straight into a list.
        // MATCH_PARENT spans the row width and WRAP_CONTENT sizes the height to the text.
        tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        tv.setText(mList.get(position).getServiceName());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(25, 0, 0, 0);
        if (mList.get(position).isSelect()) {
            tv.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
            tv.setBackgroundResource(R.drawable.im_city_selected);
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.black));
            tv.setBackgroundResource(R.drawable.im_city);
        }
        // The handler only reports the position; it does not change any isSelect flag, so the
        // highlight changes only if the listener updates the items and the list rebinds.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
        return tv;
    }

    public void setListener(OnCustomListener listener) {
        this.listener = listener;
    }

}
