/*
 * Binds DoctorInfo items to the item_list_doctor row, filling the same fields the same way as the
 * consult list, and adds touch handling. A row tap opens DoctorDetailActivity with that item. A
 * long press reveals a delete icon only when the adapter was built with isCollect true, and
 * tapping that icon passes the row position to a listener set through setListener_delete. All
 * three handlers are attached anew at each bind, so they capture the current position and that
 * row's delete icon.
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
import com.zenmelia.yimei.activity.BaseActivity;
import com.zenmelia.yimei.activity.doctor.DoctorDetailActivity;
import com.zenmelia.yimei.model.DoctorInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class DoctorListAdapter extends BaseListAdapter<DoctorInfo> {

	private Time time;
	/**
	 * Optional callback for the delete icon. It stays null until setListener_delete is called, and
	 * delete taps do nothing until then.
	 */
	private OnCustomListener listener_delete;
	/**
	 * Fixed at construction. When it is false, long presses neither show the delete icon nor are
	 * consumed.
	 */
	private boolean isCollect;

	public DoctorListAdapter(Context context, List<DoctorInfo> list, boolean isCollect) {
		super(context, list, R.drawable.default_list_icon);
		time = new Time();
		time.setToNow();
		this.isCollect = isCollect;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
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
			holder.im_delete = (ImageView) rowView.findViewById(R.id.im_delete);
			holder.tv_cnService = (TextView) rowView.findViewById(R.id.tv_cnServise);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.tv_name.setText(mList.get(position).getDoctorName());
		holder.tv_dept.setText(mList.get(position).getDepartment() + "；"
				+ mList.get(position).getPosition());
		// A zero difference shows as 1 year. Otherwise the label shows the current year minus the
		// release year.
		if (time.year - mList.get(position).getReleaseYear() == 0) {
			holder.tv_time.setText("入行时间：" + "1年");
		} else {
			holder.tv_time.setText("入行时间："
					+ (time.year - mList.get(position).getReleaseYear()) + "年");
		}

		holder.tv_score.setText(" 评价 " + mList.get(position).getSchemeAvg() + "分");
		holder.tv_goodat.setText(mList.get(position).getExpertProgram());
		holder.tv_eg_count.setText(mList.get(position).getCaseCount());
		imageLoader.displayImage("http://www.media-host.example/imageUpload/thumb" + mList.get(position).getAvatar(),
				holder.im_head, options);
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
		final ImageView im_delete = holder.im_delete;
		// Hidden on every bind, so a recycled row never shows a delete icon left open for another
		// item.
		im_delete.setVisibility(View.GONE);

		// Replaces the listener left from the row's previous item. The cast requires mContext to
		// be a BaseActivity, or the tap throws ClassCastException.
		rowView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap while delete is shown only hides it instead of
				// opening the detail page.
				if (im_delete.getVisibility() == View.VISIBLE) {
					im_delete.setVisibility(View.GONE);
				} else {
					((BaseActivity) mContext).JumpToActivity(DoctorDetailActivity.class,
							mList.get(position));
				}
			}
		});

		rowView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (isCollect) {
					im_delete.setVisibility(View.VISIBLE);
				}
				// A long press that revealed the delete icon is consumed, so lifting the finger
				// does not click the row and hide it again.
				return isCollect;
			}
		});

		// position is the final parameter captured at this bind, so the callback reports the index
		// of the item the row shows now.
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

	private class ViewHolder {
		ImageView im_head = null;
		ImageView im_delete;
		ImageView im_icon = null;
		TextView tv_name = null;
		TextView tv_dept = null;
		TextView tv_time = null;
		TextView tv_score = null;
		TextView tv_goodat = null;
		TextView tv_eg_count = null;
		TextView tv_cnService;
	}

	/**
	 * Can be called after rows are shown, because each delete tap reads this field at the moment
	 * it happens.
	 */
	public void setListener_delete(OnCustomListener listener_delete) {
		this.listener_delete = listener_delete;
	}

}
