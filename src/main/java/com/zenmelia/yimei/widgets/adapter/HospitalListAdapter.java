/*
 * Binds HospitalInfo items into rows of item_list_hos, reusing each inflated row through a
 * ViewHolder kept in the view's tag. Each bind fills the name, an optional price, founding date,
 * doctor count, score, location and case count, and loads a cover thumbnail. It also sets the
 * row's handlers: a tap opens HospitalDetailActivity, and in collect mode a long press reveals a
 * delete icon whose tap goes to the listener set by setListener_delete. The two constructor flags
 * fix price visibility and collect mode for the adapter's life.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;
import com.zenmelia.yimei.activity.hospital.HospitalDetailActivity;
import com.zenmelia.yimei.model.HospitalInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class HospitalListAdapter extends BaseListAdapter<HospitalInfo> {

    /**
     * When true, each row shows the price line; when false the price view is GONE and takes no
     * space.
     */
    private boolean isPrice;
    /**
     * Receives taps on a row's delete icon together with that row's position; until
     * setListener_delete is called it is null and those taps do nothing.
     */
    private OnCustomListener listener_delete;
    /**
     * Enables the long-press delete icon; without it a long press is not consumed and rows never
     * offer a delete.
     */
    private boolean isCollect;

    public HospitalListAdapter(Context context, List<HospitalInfo> mList, boolean isPrice, boolean isCollect) {
        super(context, mList, R.drawable.default_list_icon);
        this.isPrice = isPrice;
        this.isCollect = isCollect;
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView im_head = null;
        ImageView im_icon = null;
        TextView tv_name = null;
        TextView tv_price;
        TextView tv_releaseDate = null;
        TextView tv_doctorCount = null;
        TextView tv_score = null;
        TextView tv_address = null;
        TextView tv_eg_count = null;
        TextView tv_cnServise = null;
        ImageView im_delete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // A null convertView means there is no row to recycle, so a fresh one is inflated and its
        // holder stored in the tag; otherwise the holder from the earlier inflate is reused.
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
        holder.tv_name.setText("" + mList.get(position).getHospitalName());
        holder.tv_price.setText("价格：" + mList.get(position).getChargeValue());
        if (isPrice) {
            holder.tv_price.setVisibility(View.VISIBLE);
        } else {
            holder.tv_price.setVisibility(View.GONE);
        }
        holder.tv_releaseDate.setText("成立日期： " + mList.get(position).getReleaseDate());
        holder.tv_doctorCount.setText("医生量 " + mList.get(position).getDoctorCount() + " ");
        holder.tv_score.setText("评价 " + mList.get(position).getSchemeAvg() + "分");
        holder.tv_address.setText(mList.get(position).getArea() + " " + mList.get(position).getCity());
        holder.tv_eg_count.setText("" + mList.get(position).getCaseCount());
        imageLoader.displayImage("http://www.img-host.example/imageUpload/thumb" + mList.get(position).getCoverUrl(), holder.im_head, options);
        // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
        // isAuth is set; the same holds for the cnService label below.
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

        // The icon is hidden on every bind so that a recycled row does not carry over a delete
        // icon revealed on a different item.
        final ImageView im_delete = holder.im_delete;
        im_delete.setVisibility(View.GONE);

        // Listeners are replaced on each bind so the captured position matches the item the row
        // now shows.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the delete icon is showing, a tap only dismisses it. Otherwise the tap
                // navigates, which casts mContext to BaseActivity, so the adapter must be built
                // with such an activity.
                if (im_delete.getVisibility() == View.VISIBLE) {
                    im_delete.setVisibility(View.GONE);
                } else {
                    ((BaseActivity) mContext).JumpToActivity(HospitalDetailActivity.class, mList.get(position));
                }
            }
        });
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isCollect) {
                    im_delete.setVisibility(View.VISIBLE);
                }
                // A long press that revealed the delete icon is consumed, so the release is not
                // treated as a normal click that hides it again.
                return isCollect;
            }
        });
        // Forwards the tap with this row's position, so a tap in the third row reports 2.
        holder.im_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener_delete != null) {
                    listener_delete.onCustomerListener(v, position);
                }
            }
        });
        return rowView;
    }

    public void setListener_delete(OnCustomListener listener_delete) {
        this.listener_delete = listener_delete;
    }
}
