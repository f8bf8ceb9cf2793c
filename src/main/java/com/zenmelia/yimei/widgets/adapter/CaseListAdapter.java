/*
 * Binds each case record to a recycled row that shows its title and a thumbnail. The thumbnail is
 * loaded through the base adapter's image loader from a fixed thumbnail path prefix plus the
 * record's image name. Inflated views are reused through a holder stored in the row's tag.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.CaseInfo;

import java.util.List;

/**
 * 案例列表适配器
 */
@SuppressLint("InflateParams")
public class CaseListAdapter extends BaseListAdapter<CaseInfo> {

	/**
	 * Passes a default list drawable to the base adapter along with the context and backing list.
	 */
	public CaseListAdapter(Context context, List<CaseInfo> list) {
		super(context, list, R.drawable.default_list_icon);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		// The same holder is reused for different positions, so each call must set every field it
		// shows.
		holder.tv_title.setText(mList.get(position).getCaseName());

		imageLoader.displayImage("http://www.images.example/imageUpload/thumb" + mList.get(position).getImage(),
				holder.im_icon, options);
		return convertView;
	}

	class ViewHolder {

		ImageView im_icon = null;

		TextView tv_title = null;

		ImageView im_delete;

	}
}
