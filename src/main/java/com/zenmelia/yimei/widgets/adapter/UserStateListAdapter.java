/*
 * Lists states or provinces as plain text rows, each showing getState(). Each row is highlighted
 * when its StateInfo's isSelect flag is true and drawn grey otherwise. Taps are forwarded with the
 * row position to an optional OnCustomListener. Each getView call builds a fresh TextView, so no
 * state carries over from recycling.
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
import com.zenmelia.yimei.model.StateInfo;

import java.util.List;

/**
 * 功能：州/省列表适配器
 */
public class UserStateListAdapter extends BaseListAdapter<StateInfo> {

    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private OnCustomListener listener;

    public UserStateListAdapter(Context context, List<StateInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(mList.get(position).getState());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in pixels: 20 on the left and 30 above and below.
        tv.setPadding(20, 30, 0, 30);
        // Highlighting comes only from the model's flag at bind time. The caller changes the flags
        // and redraws the list to move the highlight, and every row whose flag is true is
        // coloured.
        if (mList.get(position).isSelect()) {
            tv.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.t585858));
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, not when the row is bound.
                if (null != listener) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
        return tv;
    }

    /**
     * Because the click handlers read this field at tap time, a new listener also takes effect for
     * rows already on screen.
     */
    public void setListener(OnCustomListener l) {
        listener = l;
    }

}
