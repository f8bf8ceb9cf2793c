/*
 * Binds CaseInfo items to item_list_favor rows showing name, hospital, doctor, sales count,
 * remaining quantity, old and current price, and a thumbnail. Row views are cached in a ViewHolder
 * kept in the row tag, so lookups run only when a row is first inflated. Every field is rewritten
 * on each bind, so nothing carries over from a recycled row's previous item.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.CaseInfo;

import java.util.List;

@SuppressLint("InflateParams") public class FavorListAdapter extends BaseListAdapter<CaseInfo> {

    public FavorListAdapter(Context context, List<CaseInfo> list) {
        super(context, list, R.drawable.default_list_icon);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder holder;

        // A null convertView means nothing can be recycled, so the favor layout is inflated and
        // its views are cached. Otherwise the cached holder is read back from the tag.
        if (rowView == null) {

            holder = new ViewHolder();

            rowView = mInflater.inflate(R.layout.item_list_favor, null);

            holder.im_head = (ImageView) rowView.findViewById(R.id.im_head);

            holder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
            holder.tv_hospital = (TextView) rowView.findViewById(R.id.tv_hospital);
            holder.tv_doctor = (TextView) rowView.findViewById(R.id.tv_doctor);
            holder.tv_remain = (TextView) rowView.findViewById(R.id.tv_remain);
            holder.tv_price_old = (TextView) rowView.findViewById(R.id.tv_price_old);
            holder.tv_price_now = (TextView) rowView.findViewById(R.id.tv_price_now);
            holder.tv_eg_count = (TextView) rowView.findViewById(R.id.tv_eg_count);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.tv_name.setText(mList.get(position).getCaseName());
        holder.tv_hospital.setText(mList.get(position).getHospitalName());
        holder.tv_doctor.setText(mList.get(position).getCaseDoctorName());
        holder.tv_eg_count.setText(mList.get(position).getSalesCount());
        // Wraps the quantity in the remaining-count text; a quantity of 3 appears as the number 3
        // inside that label.
        holder.tv_remain.setText("(剩余" + mList.get(position).getQuantity() + "个)");
        // Both prices get a yuan-sign prefix. The old price is also struck through on every bind,
        // whether the row is new or recycled.
        holder.tv_price_old.setText("￥" + mList.get(position).getOriginalPrice());
        //设置中划线
        holder.tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_price_now.setText("￥" + mList.get(position).getPrice());

        // The image value is appended directly to a fixed thumbnail base path and loaded through
        // the inherited imageLoader with the inherited options.
        imageLoader.displayImage("http://www.media-host.example/imageUpload/thumb" + mList.get(position).getImage(),
                holder.im_head, options);

        return rowView;
    }

    private class ViewHolder {
        ImageView im_head = null;

        TextView tv_name;
        TextView tv_hospital;
        TextView tv_doctor;
        TextView tv_remain;
        TextView tv_price_old;
        TextView tv_price_now = null;
        TextView tv_eg_count;
    }
}
