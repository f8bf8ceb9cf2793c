/*
 * Renders the first-level city list as plain text rows built in code, and highlights any entry
 * whose select flag is set. Row clicks go to an optional listener, which receives the row
 * position. Each call creates a new TextView and ignores convertView, so styling and the click
 * handler are applied fresh for every position.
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
import com.zenmelia.yimei.model.CityListInfo;

import java.util.List;

public class CityOneListAdapter extends BaseListAdapter<CityListInfo> {

    public CityOneListAdapter(Context context, List<CityListInfo> list) {
        super(context, list);
    }

    private OnCustomListener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setText(mList.get(position).getArea());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // setPadding takes raw pixels, so the 25 px left indent does not scale with density the
        // way the 15 dp text does.
        textView.setPadding(25, 0, 0, 0);
        if (mList.get(position).isSelect()) {
            textView.setTextColor(mContext.getResources().getColor(
                    R.color.t188ce1));
            textView.setBackgroundResource(R.drawable.im_city_selected);
        } else {
            textView.setTextColor(mContext.getResources().getColor(R.color.black));
            textView.setBackgroundResource(R.drawable.im_city);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so a listener set after the rows exist still
                // receives clicks. With no listener set, clicks are ignored.
                if (listener != null) {
                    listener.onCustomerListener(view, position);
                }
            }
        });
        return textView;
    }

    public void setListener(OnCustomListener listener) {
        this.listener = listener;
    }
}
