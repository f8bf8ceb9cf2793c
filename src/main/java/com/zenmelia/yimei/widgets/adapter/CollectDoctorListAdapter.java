/*
 * Shows saved doctors as rows with avatar, name, department and title, years in practice, average
 * rating, specialty, case count, and badges for authentication and a service flag. Rows reuse
 * views through a holder kept in the tag, and every bind resets the delete button to hidden. A
 * long press reveals the button. A tap then hides it, or opens the doctor detail screen with the
 * saved doctor value when it is hidden. Tapping the button passes the row position to the delete
 * listener.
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
import com.zenmelia.yimei.model.CollectDoctorInfo;

import java.util.List;

/**
 * 收藏医生列表适配器
 */
@SuppressLint("InflateParams")
public class CollectDoctorListAdapter extends BaseListAdapter<CollectDoctorInfo> {

	/**
	 * Set once in the constructor, so the year used to compute experience stays fixed for the
	 * adapter's lifetime, even across a year change.
	 */
	private Time time = new Time();

	public CollectDoctorListAdapter(Context context,
			List<CollectDoctorInfo> list) {
		super(context, list, R.drawable.default_list_icon);
		time.setToNow();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_doctor, null);
			holder.im_head = (ImageView) convertView
					.findViewById(R.id.im_head);
			holder.im_icon = (ImageView) convertView
					.findViewById(R.id.im_icon);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_dept = (TextView) convertView
					.findViewById(R.id.tv_dept);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.tv_goodat = (TextView) convertView
					.findViewById(R.id.tv_goodat);
			holder.tv_eg_count = (TextView) convertView
					.findViewById(R.id.tv_eg_count);
			holder.im_delete = (ImageView) convertView
					.findViewById(R.id.im_delete);

			holder.tv_cnService = (TextView) convertView.findViewById(R.id.tv_cnServise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText("" + mList.get(position).getCollectValue().getDoctorName());
		// Department and position are joined by a full-width semicolon, and a null part prints as
		// "null".
		holder.tv_dept.setText(mList.get(position).getCollectValue()
				.getDepartment()
				+ "；" + mList.get(position).getCollectValue().getPosition());
		// Experience is the captured year minus the release year. A difference of 0 is shown as 1
		// year; any other value, such as 3 or a negative number, is printed as is.
		if((time.year - mList.get(position).getCollectValue().getReleaseYear()) == 0){
			holder.tv_time.setText("入行时间：1年");
		}else {
			holder.tv_time.setText("入行时间："
					+ (time.year - mList.get(position).getCollectValue().getReleaseYear()) + "年");
		}

		holder.tv_score.setText(" 评价 "
				+ mList.get(position).getCollectValue().getSchemeAvg()
				+ "分");
		holder.tv_goodat.setText(mList.get(position).getCollectValue()
				.getExpertProgram());
		holder.tv_eg_count.setText(mList.get(position).getCollectValue()
				.getCaseCount());

		imageLoader.displayImage("http://www.images.example/imageUpload/thumb"
				+ mList.get(position).getCollectValue().getAvatar(),
				holder.im_head, options);

		// The auth badge uses INVISIBLE, so its space is kept, while the service label below uses
		// GONE and collapses when hidden.
		if (mList.get(position).getCollectValue().isAuth()) {
			holder.im_icon.setVisibility(View.VISIBLE);
		} else {
			holder.im_icon.setVisibility(View.INVISIBLE);
		}
		if (mList.get(position).getCollectValue().isCnService()) {
			holder.tv_cnService.setVisibility(View.VISIBLE);
		} else {
			holder.tv_cnService.setVisibility(View.GONE);
		}
		final ImageView im_delete = holder.im_delete;
		// Hiding the button on every bind stops a delete button revealed on one doctor from
		// appearing on whichever doctor the recycled row shows next.
		im_delete.setVisibility(View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The navigation cast only succeeds if the context is a BaseActivity.
				if(im_delete.getVisibility() == View.VISIBLE){
					im_delete.setVisibility(View.GONE);
				}else {
					((BaseActivity) mContext).JumpToActivity(DoctorDetailActivity.class, mList.get(position).getCollectValue());
				}
			}
		});

		// A long press reveals the delete button for this row and is consumed, so lifting the
		// finger does not click the row and hide it again.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				im_delete.setVisibility(View.VISIBLE);
				return true;
			}
		});

		// The position captured here is the one bound at this call, so the listener receives the
		// adapter index the row showed when it was last bound.
		holder.im_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener_delete != null){
					listener_delete.onCustomerListener(view, position);
				}
			}
		});
		return convertView;
	}

	private OnCustomListener listener_delete;

	public void setListener_delete(OnCustomListener listener_delete) {
		this.listener_delete = listener_delete;
	}

	private class ViewHolder {

		TextView tv_cnService;
		ImageView im_head = null;

		ImageView im_icon = null;

		TextView tv_name = null;

		TextView tv_dept = null;

		TextView tv_time = null;

		TextView tv_score = null;

		TextView tv_goodat = null;

		TextView tv_eg_count = null;

		ImageView im_delete;
	}
}
