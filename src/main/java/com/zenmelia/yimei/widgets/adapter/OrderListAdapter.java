/*
 * Binds OrderInfo items into item_list_order rows, reusing views through a ViewHolder kept in the
 * row tag. Each bind fills hospital, case, doctor, deposit, order number and order time, and loads
 * a thumbnail. It then picks the status text and the two buttons' labels, visibility and blue or
 * grey style from the order status string. For status "3" it compares the comment date with now to
 * decide whether a follow-up comment is still allowed, and writes that decision into the item's
 * comment. Taps on the left button, the right button and the case name go to three separately set
 * listeners with the row position.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.OrderInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class OrderListAdapter extends BaseListAdapter<OrderInfo> {

    // Receives left-button taps; that button is shown only for status "1" (cancel service). While
    // null, taps are ignored.
    private OnCustomListener listener_left;
    // Receives right-button taps for every handled status. The grey style only changes the
    // background and text colour and does not disable the button, so taps still arrive.
    private OnCustomListener listener_right;
    // Receives taps on the case name text.
    private OnCustomListener listener_case;

    public OrderListAdapter(Context context, List<OrderInfo> mList) {
        super(context, mList, R.drawable.default_list_icon);
    }

    private class ViewHolder {
        ImageView im_icon = null;
        TextView tv_hos = null;
        TextView tv_status = null;
        TextView tv_case = null;
        TextView tv_doctor = null;
        TextView tv_price = null;
        TextView tv_orderNo = null;
        TextView tv_time = null;
        TextView bt_left = null;
        TextView bt_right = null;
    }

    // Parses comment dates for status "3". The text must match this pattern, date plus time of
    // day, or parse throws ParseException. One instance is held in the field and reused on every
    // bind.
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // The row is inflated and its holder cached only when there is no row to recycle.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_list_order, null);

            holder.tv_hos = (TextView) rowView.findViewById(R.id.tv_hos);
            holder.tv_status = (TextView) rowView.findViewById(R.id.tv_status);
            holder.tv_case = (TextView) rowView.findViewById(R.id.tv_case);
            holder.tv_doctor = (TextView) rowView.findViewById(R.id.tv_doctor);
            holder.tv_price = (TextView) rowView.findViewById(R.id.tv_price);
            holder.tv_orderNo = (TextView) rowView.findViewById(R.id.tv_orderNo);
            holder.tv_time = (TextView) rowView.findViewById(R.id.tv_time);
            holder.bt_left = (TextView) rowView.findViewById(R.id.bt_left);
            holder.bt_right = (TextView) rowView.findViewById(R.id.bt_right);
            holder.im_icon = (ImageView) rowView.findViewById(R.id.im_icon);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tv_hos.setText("" + mList.get(position).getHospitalName());
        holder.tv_case.setText("" + mList.get(position).getCaseName());
        holder.tv_doctor.setText("医生：" + mList.get(position).getCaseDoctorName());
        holder.tv_price.setText("定金：￥" + mList.get(position).getTotalPrice());
        holder.tv_orderNo.setText("服务号：" + mList.get(position).getOrderNo());
        holder.tv_time.setText("下单时间：" + mList.get(position).getDate());
        // The image path from getImage is appended to a fixed thumbnail URL prefix and handed to
        // imageLoader with the inherited options.
        imageLoader.displayImage("http://www.img-host.example/imageUpload/thumb" + mList.get(position).getImage(), holder.im_icon, options);

        // Each status is compared with "x".equals(...), so a null status matches no branch instead
        // of throwing.
        if ("1".equals(mList.get(position).getOrderStatus())) {
            holder.tv_status.setText("未付款");
            // Status "1" (unpaid) is the only case that shows the left button; every later branch
            // hides it again, which a recycled row needs.
            holder.bt_left.setVisibility(View.VISIBLE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_left.setText("取消服务");
            holder.bt_right.setText("立即付款");
            holder.bt_right.setBackgroundResource(R.drawable.shape_corner_blue);
            holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
        } else if ("2".equals(mList.get(position).getOrderStatus())) {
            holder.tv_status.setText("已确认");
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setBackgroundResource(R.drawable.shape_corner_blue);
            holder.bt_right.setText("立即评论");
            holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
        } else if ("3".equals(mList.get(position).getOrderStatus())) {
            holder.tv_status.setText("已确认");
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setText("追加评论");
            // With no comment or an empty comment date, the button is grey and canMoreComment is
            // not changed.
            if (mList.get(position).getComment() != null && !TextUtils.isEmpty(mList.get(position).getComment().getCommentDate())) {
                try {
                    // days elapsed since the comment was made
                    long days = Math.abs(new Date().getTime() - df.parse(mList.get(position).getComment().getCommentDate()).getTime()) / (24L * 60 * 60 * 1000);
                    // Whole days truncate, so a comment 29 days and 23 hours old gives 29 and
                    // stays blue, while one 30 days old turns grey. Because of the Math.abs above,
                    // a date in the future is also counted as elapsed time.
                    if (days < 30) {
                        holder.bt_right.setBackgroundResource(R.drawable.shape_corner_blue);
                        holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
                        // The decision is stored on the item's comment object as well as in the
                        // button style, and it is only set when the row is bound.
                        mList.get(position).getComment().setCanMoreComment(true);
                    } else {
                        holder.bt_right.setBackgroundResource(R.drawable.shape_corner_grey);
                        holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.tb7b7b7));
                        mList.get(position).getComment().setCanMoreComment(false);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.bt_right.setBackgroundResource(R.drawable.shape_corner_grey);
                    holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.tb7b7b7));
                }
            } else {
                holder.bt_right.setBackgroundResource(R.drawable.shape_corner_grey);
                holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.tb7b7b7));
            }
        } else if ("4".equals(mList.get(position).getOrderStatus())) {
            holder.tv_status.setText("已确认");
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setBackgroundResource(R.drawable.shape_corner_grey);
            holder.bt_right.setText("立即评论");
            holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.tb7b7b7));
        } else if ("5".equals(mList.get(position).getOrderStatus())) {
            // Statuses "5" to "7" show the refund button in grey with different status texts,
            // while "8" (paid, not confirmed) shows it in blue.
            holder.tv_status.setText("已过期");
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setBackgroundResource(R.drawable.shape_corner_grey);
            holder.bt_right.setText("申请退款");
            holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.tb7b7b7));
        } else if ("6".equals(mList.get(position).getOrderStatus())) {
            holder.tv_status.setText("退款处理中");
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setBackgroundResource(R.drawable.shape_corner_grey);
            holder.bt_right.setText("申请退款");
            holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.tb7b7b7));
        } else if ("7".equals(mList.get(position).getOrderStatus())) {
            holder.tv_status.setText("已处理退款");
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setBackgroundResource(R.drawable.shape_corner_grey);
            holder.bt_right.setText("申请退款");
            holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.tb7b7b7));
        } else if ("8".equals(mList.get(position).getOrderStatus())) {
            holder.tv_status.setText("已付款未确认");
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setBackgroundResource(R.drawable.shape_corner_blue);
            holder.bt_right.setText("申请退款");
            holder.bt_right.setTextColor(mContext.getResources().getColor(R.color.t188ce1));
        }

        // All three listeners are set again on each bind so that a recycled row reports its
        // current position.
        holder.bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener_left != null) {
                    listener_left.onCustomerListener(v, position);
                }
            }
        });
        holder.bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener_right != null) {
                    listener_right.onCustomerListener(v, position);
                }
            }
        });
        holder.tv_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener_case != null) {
                    listener_case.onCustomerListener(v, position);
                }
            }
        });
        return rowView;
    }

    // The click handlers read these fields at tap time, so the setters take effect even if they
    // are called after the list is shown.
    public void setListener_left(OnCustomListener listener_left) {
        this.listener_left = listener_left;
    }

    public void setListener_right(OnCustomListener listener_right) {
        this.listener_right = listener_right;
    }

    public void setListener_case(OnCustomListener listener_case) {
        this.listener_case = listener_case;
    }
}
