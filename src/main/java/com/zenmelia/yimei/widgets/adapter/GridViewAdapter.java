/*
 * Shows each ServiceInfo's name as a centered, single-line white label on the tbfbfbf color
 * background, ellipsized at the end when it is too long.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.ServiceInfo;

import java.util.List;

public class GridViewAdapter extends BaseListAdapter<ServiceInfo> {
    public GridViewAdapter(Context context, List<ServiceInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A new TextView is built on every call and convertView is ignored, so no view is
        // recycled. Padding is 12 raw pixels top and bottom, while the 13 dip text size scales
        // with density.
        TextView tv = new TextView(mContext);
        tv.setTextColor(mContext.getResources().getColor(R.color.white));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);// 设置过长省略显示
        tv.setPadding(0, 12, 0, 12);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setBackgroundColor(mContext.getResources().getColor(R.color.tbfbfbf));
        tv.setText(mList.get(position).getServiceName());
        return tv;
    }
}
