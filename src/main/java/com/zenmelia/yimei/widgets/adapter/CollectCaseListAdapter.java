/*
 * Shows saved cases as rows with a title and thumbnail, each with a delete button that a long
 * press reveals. A plain tap hides a visible delete button, or opens the case detail screen with
 * the saved case value when the button is hidden. Tapping the delete button reports the row
 * position to the delete listener, and removing the item from the list is left to that listener.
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
import com.zenmelia.yimei.activity.caseinfo.CaseDetailActivity;
import com.zenmelia.yimei.model.CollectCaseInfo;

import java.util.List;

/**
 * 收藏案例列表适配器
 */
@SuppressLint("InflateParams")
public class CollectCaseListAdapter extends BaseListAdapter<CollectCaseInfo> {

	public CollectCaseListAdapter(Context context, List<CollectCaseInfo> list) {
		super(context, list, R.drawable.default_list_icon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_collect_case, null);
			holder.im_icon = (ImageView) convertView.findViewById(R.id.im_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.im_delete = (ImageView) convertView.findViewById(R.id.im_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Prefixing with an empty string turns a null case name into the text "null" instead of
		// passing null.
		holder.tv_title.setText("" + mList.get(position).getCollectValue().getCaseName());
		imageLoader.displayImage("http://www.images.example/imageUpload/thumb"
				+ mList.get(position).getCollectValue().getImage(), holder.im_icon, options);

		final ImageView im_delete = holder.im_delete;
		// Every bind hides the button, so a revealed delete button disappears when the row is
		// recycled or the list refreshes.
		im_delete.setVisibility(View.GONE);

		// Handlers are reattached on each bind so that a recycled row's closures capture the
		// current position and button.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Navigation needs mContext to be a BaseActivity; any other context makes the cast
				// throw ClassCastException.
				if(im_delete.getVisibility() == View.VISIBLE){
					im_delete.setVisibility(View.GONE);
				}else {
					((BaseActivity) mContext).JumpToActivity(CaseDetailActivity.class, mList.get(position).getCollectValue());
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

		ImageView im_icon = null;

		TextView tv_title = null;

		ImageView im_delete;

	}
}
