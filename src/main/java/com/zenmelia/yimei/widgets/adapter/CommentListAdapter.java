/*
 * Shows user comments as rows, each with an optional follow-up comment. A row holds the name,
 * text, date, two picture strips and three star images driven by the technique, environment and
 * service scores. Views are reused through a holder kept in the row tag, so every bind refills the
 * texts, clears and rebuilds both picture strips, and resets all three star images. The follow-up
 * block is shown only when the comment reports a second part, but its text and pictures are filled
 * either way.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.model.CommentInfo;

import java.util.List;

/**
 * 评论列表适配器
 */
@SuppressLint("InflateParams")
public class CommentListAdapter extends BaseListAdapter<CommentInfo> {

	public CommentListAdapter(Context context, List<CommentInfo> list) {
		super(context, list, R.drawable.default_small_icon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_comment, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_comment_more = (TextView) convertView.findViewById(R.id.tv_comment_more);
			holder.tv_comment_time_more = (TextView) convertView.findViewById(R.id.tv_comment_time_more);
			holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.im_medical = (ImageView) convertView.findViewById(R.id.im_medical);
			holder.im_service = (ImageView) convertView.findViewById(R.id.im_service);
			holder.im_environment = (ImageView) convertView.findViewById(R.id.im_environment);
			holder.ll_pics = (LinearLayout) convertView.findViewById(R.id.ll_pics);
			holder.ll_comment_more = (LinearLayout) convertView.findViewById(R.id.ll_comment_more);
			holder.ll_pics_more = (LinearLayout) convertView.findViewById(R.id.ll_pics_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The empty-string prefix makes null fields show as "null" instead of passing null to
		// setText.
		holder.tv_name.setText("" + mList.get(position).getUserName());
		holder.tv_comment.setText("" + mList.get(position).getComment());
		holder.tv_comment_more.setText("" + mList.get(position).getSecondComment());
		holder.tv_comment_time.setText("" + mList.get(position).getCommentDate());
		holder.tv_comment_time_more.setText("" + mList.get(position).getSecondCommentDate());

		// Only visibility depends on this flag; the follow-up texts above are set regardless.
		if(mList.get(position).isHasSecond()){
			holder.ll_comment_more.setVisibility(View.VISIBLE);
		}else {
			holder.ll_comment_more.setVisibility(View.GONE);
		}

		// Clearing first is needed because the strip belongs to a recycled row; without it,
		// pictures from earlier comments would pile up.
		holder.ll_pics.removeAllViews();
		// A null picture list leaves the strip empty.
		if(mList.get(position).getImage() != null) {
			for (int i = 0; i < mList.get(position).getImage().size(); i++) {
				ImageView iv = new ImageView(mContext);
				// Each thumbnail is 120 by 120 raw pixels, with a 10 pixel gap to its right, and
				// is centred vertically in the strip.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 10;
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Loads through the shared ImageLoader singleton with the base adapter's options,
				// so the picture fills in asynchronously after the row is returned.
				ImageLoader.getInstance().displayImage(
						"http://www.images.example/imageUpload/thumb" + mList.get(position).getImage().get(i), iv, options);
				holder.ll_pics.addView(iv);
			}
		}
		// The follow-up strip is rebuilt the same way even when its block is hidden.
		holder.ll_pics_more.removeAllViews();
		if(mList.get(position).getSecondImage() != null) {
			for (int i = 0; i < mList.get(position).getSecondImage().size(); i++) {
				ImageView iv = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.rightMargin = 10;
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(
						"http://www.images.example/imageUpload/thumb" + mList.get(position).getSecondImage().get(i), iv, options);
				holder.ll_pics_more.addView(iv);
			}
		}

		// The cast to int drops any fraction, so a score of 3.7 picks the three-star image. Any
		// score outside 0 to 5, such as 6 or -1, falls to zero stars.
		switch ((int)mList.get(position).getSchemeTec()){
			case 0:
				holder.im_medical.setBackgroundResource(R.drawable.im_star_zero);
				break;
			case 1:
				holder.im_medical.setBackgroundResource(R.drawable.im_star_one);
				break;
			case 2:
				holder.im_medical.setBackgroundResource(R.drawable.im_star_two);
				break;
			case 3:
				holder.im_medical.setBackgroundResource(R.drawable.im_star_three);
				break;
			case 4:
				holder.im_medical.setBackgroundResource(R.drawable.im_star_four);
				break;
			case 5:
				holder.im_medical.setBackgroundResource(R.drawable.im_star_five);
				break;
			// Covering out-of-range scores means a recycled row never keeps a previous comment's
			// stars.
			default:
				holder.im_medical.setBackgroundResource(R.drawable.im_star_zero);
				break;
		}

		// Environment uses the same mapping: the truncated score picks 0 to 5 stars, and anything
		// else shows zero.
		switch ((int)mList.get(position).getSchemeEnv()){
			case 0:
				holder.im_environment.setBackgroundResource(R.drawable.im_star_zero);
				break;
			case 1:
				holder.im_environment.setBackgroundResource(R.drawable.im_star_one);
				break;
			case 2:
				holder.im_environment.setBackgroundResource(R.drawable.im_star_two);
				break;
			case 3:
				holder.im_environment.setBackgroundResource(R.drawable.im_star_three);
				break;
			case 4:
				holder.im_environment.setBackgroundResource(R.drawable.im_star_four);
				break;
			case 5:
				holder.im_environment.setBackgroundResource(R.drawable.im_star_five);
				break;
			default:
				holder.im_environment.setBackgroundResource(R.drawable.im_star_zero);
				break;
		}

		// Service follows the same mapping. Every branch sets a drawable, so no star image
		// survives from the row's earlier comment.
		switch ((int)mList.get(position).getSchemeSev()){
			case 0:
				holder.im_service.setBackgroundResource(R.drawable.im_star_zero);
				break;
			case 1:
				holder.im_service.setBackgroundResource(R.drawable.im_star_one);
				break;
			case 2:
				holder.im_service.setBackgroundResource(R.drawable.im_star_two);
				break;
			case 3:
				holder.im_service.setBackgroundResource(R.drawable.im_star_three);
				break;
			case 4:
				holder.im_service.setBackgroundResource(R.drawable.im_star_four);
				break;
			case 5:
				holder.im_service.setBackgroundResource(R.drawable.im_star_five);
				break;
			default:
				holder.im_service.setBackgroundResource(R.drawable.im_star_zero);
				break;
		}

		return convertView;
	}

	private class ViewHolder {

		TextView tv_name;

		TextView tv_comment;

		ImageView im_medical;

		ImageView im_service;

		ImageView im_environment;

		LinearLayout ll_pics;

		TextView tv_comment_more;

		TextView tv_comment_time;

		TextView tv_comment_time_more;

		LinearLayout ll_comment_more;

		LinearLayout ll_pics_more;
	}
}
