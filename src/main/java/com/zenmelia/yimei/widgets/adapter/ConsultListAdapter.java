/*
 * Binds each ConsultInfo in the inherited mList to an item_list_doctor row, reusing a ViewHolder
 * kept in the row's tag so findViewById runs only when a row is first inflated. The current year
 * is read once in the constructor, and every row's years-in-practice label is measured against it.
 * The avatar loads through the inherited imageLoader and options, and two model flags switch a
 * badge and a service label.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.ConsultInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class ConsultListAdapter extends BaseListAdapter<ConsultInfo> {

    /**
     * Holds the year captured at construction, so rows bound later still use that year, even after
     * it has passed.
     */
    private Time time;

    public ConsultListAdapter(Context context, List<ConsultInfo> list) {
        super(context, list, R.drawable.default_list_icon);
        time = new Time();
        time.setToNow();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // children are cached in a holder set as its tag. A recycled row gets its holder back from
        // the tag.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_list_doctor, null);
            holder.im_head = (ImageView) rowView.findViewById(R.id.im_head);
            holder.im_icon = (ImageView) rowView.findViewById(R.id.im_icon);
            holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
            holder.tv_dept = (TextView) rowView.findViewById(R.id.tv_dept);
            holder.tv_time = (TextView) rowView.findViewById(R.id.tv_time);
            holder.tv_score = (TextView) rowView.findViewById(R.id.tv_score);
            holder.tv_goodat = (TextView) rowView.findViewById(R.id.tv_goodat);
            holder.tv_eg_count = (TextView) rowView.findViewById(R.id.tv_eg_count);
            holder.tv_cnService = (TextView) rowView.findViewById(R.id.tv_cnServise);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tv_name.setText(mList.get(position).getDoctorName());
        holder.tv_dept.setText(mList.get(position).getDepartment() + "；"
                + mList.get(position).getPosition());
        // A difference of zero shows as 1 year rather than 0. Otherwise the raw difference is
        // shown: with current year Y and release year Y-4 the label reads 4.
        if (time.year - mList.get(position).getReleaseYear() == 0) {
            holder.tv_time.setText("入行时间：" + "1年");
        } else {
            holder.tv_time.setText("入行时间：" + (time.year - mList.get(position).getReleaseYear())
                    + "年");
        }

        holder.tv_score.setText(" 评价 " + mList.get(position).getSchemeAvg() + "分");
        holder.tv_goodat.setText(mList.get(position).getExpertProgram());
        holder.tv_eg_count.setText(mList.get(position).getCaseCount());
        // The avatar string is appended directly to a fixed thumbnail base path, with no separator
        // added.
        imageLoader.displayImage("http://www.media-host.example/imageUpload/thumb" + mList.get(position).getAvatar(),
                holder.im_head, options);
        // Both flags set visibility in each branch, because a recycled row may still carry the
        // previous item's state. The badge uses INVISIBLE and keeps its space, while the service
        // label uses GONE and collapses.
        if (mList.get(position).isAuth()) {
            holder.im_icon.setVisibility(View.VISIBLE);
        } else {
            holder.im_icon.setVisibility(View.INVISIBLE);
        }
        if (mList.get(position).isCnService()) {
            holder.tv_cnService.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cnService.setVisibility(View.GONE);
        }
        return rowView;
    }

    private class ViewHolder {
        ImageView im_head = null;
        ImageView im_icon = null;
        TextView tv_name = null;
        TextView tv_dept = null;
        TextView tv_time = null;
        TextView tv_score = null;
        TextView tv_goodat = null;
        TextView tv_eg_count = null;
        TextView tv_cnService;
    }
}
