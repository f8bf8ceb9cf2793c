/*
 * Renders each AttributeInfo as a new, centered, single-line TextView showing its name. One of
 * three backgrounds is chosen from the item's isInUse and isSelect flags.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.AttributeInfo;

import java.util.List;

public class ServiceGridViewAdapter extends BaseListAdapter<AttributeInfo> {

	public ServiceGridViewAdapter(Context context, List<AttributeInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new TextView is created on every call.
        TextView tv = new TextView(mContext);

		tv.setTextColor(mContext.getResources().getColor(R.color.t858585));
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(0, 12, 0, 12);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// isInUse takes priority: an item not in use shows im_useless even when isSelect is true.
		// Otherwise isSelect chooses im_selected over im_select.
		if (mList.get(position).isInUse()) {
			if (mList.get(position).isSelect()) {
				tv.setBackgroundResource(R.drawable.im_selected);
			} else {
				tv.setBackgroundResource(R.drawable.im_select);
			}
		} else {
			tv.setBackgroundResource(R.drawable.im_useless);
		}
        tv.setText(mList.get(position).getName());  
        return tv;  
	}

}
