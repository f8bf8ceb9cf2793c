/*
 * Shows one row per service category: the category name on a striped label above an embedded grid
 * of that category's services. Each row builds its own GridViewAdapter from the category's service
 * list. Tapping a grid cell opens one of two screens. A service with no children opens the detail
 * screen. A service with children is marked as the only selected entry in its list, and the
 * second-level screen opens with that list. The context given to the adapter must be a
 * BaseActivity, because both navigations cast it to one.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;
import com.zenmelia.yimei.activity.service.ServiceDetailActivity;
import com.zenmelia.yimei.activity.service.ServiceSecondActivity;
import com.zenmelia.yimei.model.ServiceInfo;
import com.zenmelia.yimei.model.ServiceSearchList;
import com.zenmelia.yimei.widgets.MyGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：服务分类列表适配器
 */
@SuppressLint("InflateParams")
public class ServiceSearchListAdapter extends BaseListAdapter<ServiceSearchList> {
    /**
     * The list is handed to BaseListAdapter, which supplies the mList, mContext and mInflater
     * fields that getView relies on.
     */
    public ServiceSearchListAdapter(Context context, List<ServiceSearchList> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Holder pattern: a new row is inflated once and its views are cached in the tag. A
        // recycled row reuses them, so everything below must be set again on every call or the row
        // would show another category's data.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_servicesearch, null);

            holder.tv_first = (TextView) convertView.findViewById(R.id.tv_first);
            holder.gv_second = (MyGridView) convertView.findViewById(R.id.gv_second);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Even positions (0, 2, 4…) get the dark background and odd ones the light background,
        // which gives striped rows.
        if (position % 2 == 0) {
            holder.tv_first.setBackgroundResource(R.drawable.im_service_dark);
        } else {
            holder.tv_first.setBackgroundResource(R.drawable.im_service_light);
        }
        holder.tv_first.setText(mList.get(position).getClassName());

        // A fresh grid adapter is created on every bind, including recycled rows, so the grid
        // always matches the category at this position.
        GridViewAdapter adapter = new GridViewAdapter(mContext, mList.get(position).getServiceList());
        holder.gv_second.setAdapter(adapter);
        // The listener is replaced on each bind and captures the final position. arg2 is the
        // tapped cell's index in the grid, which is the same index in this category's
        // getServiceList().
        holder.gv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A leaf service jumps straight to the detail screen with the ServiceInfo object
                // itself as the payload.
                if (!mList.get(position).getServiceList().get(arg2).isHasChild()) {// 不含子类，跳转详情
                    ((BaseActivity) mContext).JumpToActivity(ServiceDetailActivity.class, mList.get(position).getServiceList().get(arg2));
                } else {// 跳转下一级
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("classId", mList.get(position).getServiceList().get(arg2).get_id());
                    params.put("cate_name", mList.get(position).getClassName());
                    params.put("type", "search");
                    // Every flag in the list is cleared before the tapped one is set, so exactly
                    // one entry is selected. Because these are the model objects held in mList,
                    // the flag persists after the jump.
                    for (int i = 0; i < mList.get(position).getServiceList().size(); i++) {
                        mList.get(position).getServiceList().get(i).setSelect(false);
                    }
                    mList.get(position).getServiceList().get(arg2).setSelect(true);
                    // The list passed on is the one that now carries the selection, so the next
                    // screen can tell which sibling was tapped.
                    params.put("listdata", mList.get(position).getServiceList());
                    ((BaseActivity) mContext).JumpToActivity(ServiceSecondActivity.class, params);

                }
            }
        });


        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView tv_first = null;
        MyGridView gv_second;
    }

}
