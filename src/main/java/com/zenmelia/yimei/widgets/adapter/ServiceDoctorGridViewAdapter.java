/*
 * Renders each CaseDoctorInfo as a newly built, centered, single-line TextView holding the doctor
 * name. The background is im_selected when the item's isSelect is true and im_select otherwise.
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
import com.zenmelia.yimei.model.CaseDoctorInfo;

import java.util.List;

public class ServiceDoctorGridViewAdapter extends BaseListAdapter<CaseDoctorInfo> {

	public ServiceDoctorGridViewAdapter(Context context, List<CaseDoctorInfo> mList) {
		super(context, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new view, and a change to isSelect
        // appears only when the grid asks for its views again.
        TextView tv = new TextView(mContext);

		tv.setTextColor(mContext.getResources().getColor(R.color.t858585));
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		// The padding is in raw pixels while the text size is in dip.
		tv.setPadding(0, 12, 0, 12);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		if (mList.get(position).isSelect()) {
			tv.setBackgroundResource(R.drawable.im_selected);
		} else {
			tv.setBackgroundResource(R.drawable.im_select);
		}
        tv.setText(mList.get(position).getCaseDoctorName());  
        return tv;  
	}

}
