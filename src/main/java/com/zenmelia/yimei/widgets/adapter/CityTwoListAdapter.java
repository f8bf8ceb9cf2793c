/*
 * Shows a list of plain strings as centred text rows. It creates a fresh TextView for every
 * position, ignores convertView and attaches no click handler of its own.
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

import java.util.List;

public class CityTwoListAdapter extends BaseListAdapter<String> {

	public CityTwoListAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		textView.setText(mList.get(position));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setGravity(Gravity.CENTER);
		// The 40 px vertical padding is in raw pixels and sets the row height around the 15 dp
		// text.
		textView.setPadding(0, 40, 0, 40);

		textView.setTextColor(mContext.getResources().getColor(R.color.t585858));

		return textView;
	}
}
