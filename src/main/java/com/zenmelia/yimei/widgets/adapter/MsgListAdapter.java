/*
 * Binds MessageInfo items into item_list_msg rows, reusing each row's ViewHolder from its tag.
 * Read messages hide the unread dot and use the t898989 title colour; unread ones show the dot and
 * use t585858.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.MessageInfo;

import java.util.List;

public class MsgListAdapter extends BaseListAdapter<MessageInfo> {

    public MsgListAdapter(Context context, List<MessageInfo> mList) {
        super(context, mList);
    }

    private class ViewHolder {
        ImageView im_dot = null;
        TextView tv_title = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // Only a null convertView triggers inflation; recycled rows reuse the cached dot and title
        // views.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_list_msg, null);

            holder.im_dot = (ImageView) rowView.findViewById(R.id.im_msg_dot);
            holder.tv_title = (TextView) rowView.findViewById(R.id.tv_title);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tv_title.setText(mList.get(position).getTitle());
        // Both branches set the dot's visibility and the title colour, so a recycled row never
        // keeps the look of the message it showed before.
        if (mList.get(position).isRead()) {
            holder.im_dot.setVisibility(View.GONE);
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.t898989));
        } else {
            holder.im_dot.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.t585858));
        }
        return rowView;
    }
}
