/*
 * Shows saved hospitals as rows with cover image, name, price, founding date, doctor count,
 * rating, area and city, case count, and badges for authentication and a service flag. Views are
 * reused through a holder stored in the row tag and refilled on every bind. Long pressing a row
 * reveals its delete button. A tap hides a visible button, or else opens the hospital detail
 * screen with the saved hospital value, and tapping the button passes the row position to the
 * delete listener.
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
import com.zenmelia.yimei.model.CollectHospitalInfo;

import java.util.List;

/**
 * 收藏医院列表适配器
 */
@SuppressLint("InflateParams")
public class CollectHospitalListAdapter extends BaseListAdapter<CollectHospitalInfo> {

	public CollectHospitalListAdapter(Context context,
			List<CollectHospitalInfo> list) {
		super(context, list, R.drawable.default_list_icon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_hos, null);
			holder.im_head = (ImageView) convertView
					.findViewById(R.id.im_head);
			holder.im_icon = (ImageView) convertView
					.findViewById(R.id.im_icon);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_releaseDate = (TextView) convertView
					.findViewById(R.id.tv_releaseDate);
			holder.tv_doctorCount = (TextView) convertView
					.findViewById(R.id.tv_doctorCount);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_eg_count = (TextView) convertView
					.findViewById(R.id.tv_eg_count);
			holder.tv_cnServise = (TextView) convertView
					.findViewById(R.id.tv_cnServise);
			holder.im_delete = (ImageView) convertView
					.findViewById(R.id.im_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The empty-string prefix turns a null name into "null" rather than passing null to
		// setText.
		holder.tv_name.setText("" + mList.get(position).getCollectValue().getHospitalName());
		holder.tv_price.setText("价格：" + mList.get(position).getCollectValue().getChargeValue());
		holder.tv_releaseDate.setText("成立日期： " + mList.get(position).getCollectValue()
				.getReleaseDate());
		// Labels are built by plain concatenation, so a doctor count of 12 shows as "医生量 12 " with
		// its trailing space.
		holder.tv_doctorCount.setText("医生量 "
				+ mList.get(position).getCollectValue().getDoctorCount() + " ");
		holder.tv_score.setText("评价 "
				+ mList.get(position).getCollectValue().getSchemeAvg() + "分");
		// Area and city are joined by one space, so an area A and a city B give "A B".
		holder.tv_address.setText(mList.get(position).getCollectValue()
				.getArea()
				+ " "
				+ mList.get(position).getCollectValue().getCity());
		// Prefixing with an empty string converts the case count to text before it reaches
		// setText.
		holder.tv_eg_count.setText(""
				+ mList.get(position).getCollectValue().getCaseCount());

		imageLoader.displayImage("http://www.images.example/imageUpload/thumb"
				+ mList.get(position).getCollectValue().getCoverUrl(),
				holder.im_head, options);

		// Both badges here use INVISIBLE, so the row keeps their space whether or not they are
		// shown.
		if (mList.get(position).getCollectValue().isAuth()) {
			holder.im_icon.setVisibility(View.VISIBLE);
		} else {
			holder.im_icon.setVisibility(View.INVISIBLE);
		}
		if (mList.get(position).getCollectValue().isCnService()) {
			holder.tv_cnServise.setVisibility(View.VISIBLE);
		} else {
			holder.tv_cnServise.setVisibility(View.INVISIBLE);
		}
		final ImageView im_delete = holder.im_delete;
		// Resetting the button on every bind stops a delete button revealed on one hospital from
		// carrying over to whichever hospital the recycled row shows next.
		im_delete.setVisibility(View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A visible delete button turns the tap into a dismissal. Navigation needs the
				// context to be a BaseActivity, or the cast throws.
				if(im_delete.getVisibility() == View.VISIBLE){
					im_delete.setVisibility(View.GONE);
				}else {
					((BaseActivity) mContext).JumpToActivity(HospitalDetailActivity.class, mList.get(position).getCollectValue());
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

		holder.im_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no delete listener set, taps on the button do nothing.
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

	class ViewHolder {

		ImageView im_head = null;

		ImageView im_icon = null;

		TextView tv_name = null;

		TextView tv_price = null;

		TextView tv_releaseDate = null;

		TextView tv_doctorCount = null;

		TextView tv_score = null;

		TextView tv_address = null;

		TextView tv_eg_count = null;

		TextView tv_cnServise = null;

		ImageView im_delete;
	}
}
