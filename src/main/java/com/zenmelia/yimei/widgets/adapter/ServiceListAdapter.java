/*
 * Binds ServiceInfo items into item_list_service rows that are reused through a ViewHolder kept in
 * the tag. Each bind loads the service icon thumbnail and shows the name. The constructor flag
 * decides, for the adapter's life, whether the introduction text appears under the name.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.ServiceInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class ServiceListAdapter extends BaseListAdapter<ServiceInfo> {

    /**
     * When false, the introduction view is GONE and takes no space.
     */
    private boolean isIntroVisible;

    public ServiceListAdapter(Context context, List<ServiceInfo> mList, boolean isIntroVisible) {
        super(context, mList, R.drawable.default_list_icon);
        this.isIntroVisible = isIntroVisible;
    }

    class ViewHolder {
        ImageView im_head = null;
        TextView tv_name = null;
        TextView tv_introduction = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // The row is inflated and its holder cached only when there is no recycled row.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_list_service, null);

            holder.im_head = (ImageView) rowView.findViewById(R.id.im_head);
            holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
            holder.tv_introduction = (TextView) rowView.findViewById(R.id.tv_introduction);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // The icon path is appended to a fixed thumbnail URL prefix and loaded into im_head with
        // the inherited options.
        imageLoader.displayImage("http://www.img-host.example/imageUpload/thumb" + mList.get(position).getServiceIcon(), holder.im_head, options);
        holder.tv_name.setText(mList.get(position).getServiceName());
        if (isIntroVisible) {
            holder.tv_introduction.setVisibility(View.VISIBLE);
            // The text is set only when the introduction is visible; a hidden view keeps whatever
            // text a recycled row had, but it is never shown.
            holder.tv_introduction.setText(mList.get(position).getServiceIntroduce());
        } else {
            holder.tv_introduction.setVisibility(View.GONE);
        }
        return rowView;
    }
}
