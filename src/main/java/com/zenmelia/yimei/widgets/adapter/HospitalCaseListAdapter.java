/*
 * Binds HospitalInfo items to item_list_hos rows with name, founding date, doctor count, rating,
 * area and city, case count and a cover thumbnail. Row views are looked up once per inflated row
 * and cached in a ViewHolder stored as the tag. The price and delete views are filled or fetched
 * but hidden on every bind. Two model flags decide whether the badge and the service label are
 * visible.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.HospitalInfo;

import java.util.List;

@SuppressLint("InflateParams") public class HospitalCaseListAdapter extends
        BaseListAdapter<HospitalInfo> {

    public HospitalCaseListAdapter(Context context, List<HospitalInfo> list) {
        super(context, list, R.drawable.default_list_icon);
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_list_hos, null);
            holder.im_head = (ImageView) rowView.findViewById(R.id.im_head);
            holder.im_icon = (ImageView) rowView.findViewById(R.id.im_icon);
            holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) rowView.findViewById(R.id.tv_price);
            holder.tv_releaseDate = (TextView) rowView.findViewById(R.id.tv_releaseDate);
            holder.tv_doctorCount = (TextView) rowView.findViewById(R.id.tv_doctorCount);
            holder.tv_score = (TextView) rowView.findViewById(R.id.tv_score);
            holder.tv_address = (TextView) rowView.findViewById(R.id.tv_address);
            holder.tv_eg_count = (TextView) rowView.findViewById(R.id.tv_eg_count);
            holder.tv_cnServise = (TextView) rowView.findViewById(R.id.tv_cnServise);
            holder.im_delete = (ImageView) rowView.findViewById(R.id.im_delete);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Prefixing an empty string turns a null name into the text "null" instead of passing null
        // to setText.
        holder.tv_name.setText("" + mList.get(position).getHospitalName());
        holder.tv_price.setText("价格：" + mList.get(position).getChargeValue());
        // The price text is set on the line above but hidden unconditionally here on each bind.
        holder.tv_price.setVisibility(View.GONE);
        holder.tv_releaseDate.setText("成立日期： " + mList.get(position).getReleaseDate());
        holder.tv_doctorCount.setText("医生量 " + mList.get(position).getDoctorCount() + " ");
        holder.tv_score.setText("评价 " + mList.get(position).getSchemeAvg() + "分");
        // Area and city are joined by a single space. A null part appears as "null".
        holder.tv_address.setText(mList.get(position).getArea() + " "
                + mList.get(position).getCity());
        // Appending an empty string turns the case count into text, so setText receives a string
        // whatever the count's type.
        holder.tv_eg_count.setText(mList.get(position).getCaseCount() + "");

        imageLoader.displayImage("http://www.media-host.example/imageUpload/thumb" + mList.get(position).getCoverUrl(),
                holder.im_head, options);
        // Each flag branch sets visibility both ways, so a recycled row drops the state of its
        // previous item. Unlike the doctor rows, the service label here goes INVISIBLE and keeps
        // its space.
        if (mList.get(position).isAuth()) {
            holder.im_icon.setVisibility(View.VISIBLE);
        } else {
            holder.im_icon.setVisibility(View.INVISIBLE);
        }
        if (mList.get(position).isCnService()) {
            holder.tv_cnServise.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cnServise.setVisibility(View.INVISIBLE);
        }
        // The delete icon is always hidden, and this adapter attaches no handler to it.
        holder.im_delete.setVisibility(View.GONE);
        return rowView;
    }

    class ViewHolder {
        ImageView im_head = null;
        ImageView im_icon = null;
        TextView tv_name = null;
        TextView tv_releaseDate = null;
        TextView tv_doctorCount = null;
        TextView tv_score = null;
        TextView tv_address = null;
        TextView tv_eg_count = null;
        TextView tv_cnServise = null;
        TextView tv_price;
        ImageView im_delete;
    }

}
