/*
 * Renders a conversation list. Each row shows a timestamp and the message text, and isFlag decides
 * which of the paired left/right views are visible. When the message has images, up to three
 * thumbnails are added to a horizontal strip, and each thumbnail is loaded with ImageLoader.
 * Tapping a thumbnail opens HackyPhotoViewActivity with that thumbnail's index and the message's
 * full image list. The context must be a BaseActivity for that jump.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;
import com.zenmelia.yimei.activity.HackyPhotoViewActivity;
import com.zenmelia.yimei.model.TalkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：会话适配器
 **/
@SuppressLint("InflateParams")
public class TalkListAdapter extends BaseListAdapter<TalkInfo> {
    /**
     * defaultId is only forwarded to BaseListAdapter.
     */
    public TalkListAdapter(Context context, List<TalkInfo> list, int defaultId) {
        super(context, list, defaultId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern. Recycled rows keep whatever visibility and children they had last time,
        // which is why every branch below sets all the state it touches.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_talk, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_talk_left = (TextView) convertView.findViewById(R.id.tv_talk_left);
            holder.tv_talk_right = (TextView) convertView.findViewById(R.id.tv_talk_right);
            holder.im_talk_left = (ImageView) convertView.findViewById(R.id.im_talk_left);
            holder.im_talk_right = (ImageView) convertView.findViewById(R.id.im_talk_right);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.ll_images = (LinearLayout) convertView.findViewById(R.id.ll_images);
            holder.hzsv = (HorizontalScrollView) convertView.findViewById(R.id.hzsv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_time.setText(mList.get(position).getDate());
        // Both branches set all four views: true shows the left text and the right image, false
        // shows the mirror pair. A recycled row therefore never shows both sides.
        if (mList.get(position).isFlag()) {
            holder.tv_talk_left.setVisibility(View.VISIBLE);
            holder.tv_talk_right.setVisibility(View.GONE);
            holder.im_talk_left.setVisibility(View.GONE);
            holder.im_talk_right.setVisibility(View.VISIBLE);
        } else {
            holder.tv_talk_left.setVisibility(View.GONE);
            holder.tv_talk_right.setVisibility(View.VISIBLE);
            holder.im_talk_left.setVisibility(View.VISIBLE);
            holder.im_talk_right.setVisibility(View.GONE);
        }
        holder.tv_content.setText(mList.get(position).getContent());
        // Content is made visible again on every bind because the image branch may have hidden it
        // when this view last held an image-only message.
        holder.tv_content.setVisibility(View.VISIBLE);

        // A null or empty image list takes the else branch, which hides the whole thumbnail strip.
        if (mList.get(position).getImages() != null && mList.get(position).getImages().size() != 0) {
            // An image-only message hides the empty text bubble; a message with text and images
            // shows both.
            if (TextUtils.isEmpty(mList.get(position).getContent())) {
                holder.tv_content.setVisibility(View.GONE);
            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
            }
            holder.hzsv.setVisibility(View.VISIBLE);
            holder.ll_images.setVisibility(View.VISIBLE);
            // Clearing old thumbnails is required because a recycled row would otherwise keep the
            // previous message's images and keep adding more to them.
            holder.ll_images.removeAllViews();
            // Declared final so each thumbnail's click listener can capture the full list.
            final ArrayList<String> list_images = mList.get(position).getImages();

            // 最多显示3张缩略图
            int imageCount = list_images.size();
            if (imageCount == 0) {
            } else if (imageCount <= 3) {
                for (int i = 0; i < imageCount; i++) {
                    ImageView iv = new ImageView(mContext);
                    // LinearLayout.LayoutParams takes pixels, so each thumbnail is a 105×105 px
                    // square with a 3 px gap on its right, stretched to fill by FIT_XY.
                    int wid = 105;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, wid);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.rightMargin = 3;
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The thumbnail address is a fixed base path with the stored image path
                    // appended, and ImageLoader fills the view asynchronously.
                    ImageLoader.getInstance().displayImage("http://www.app-host.example/imageUpload/thumb" + list_images.get(i), iv);

                    // 监听事件
                    iv.setId(holder.ll_images.getChildCount());
                    // The id set just above is the strip's child count before addView, so the
                    // thumbnails get ids 0, 1, 2, matching their index in list_images.
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            // The page is the tapped thumbnail's index; for example, the second
                            // thumbnail sends 1. The viewer receives the whole list, not just the
                            // shown thumbnails.
                            params.put("page", arg0.getId());
                            params.put("list", list_images);
                            ((BaseActivity) mContext).JumpToActivity(HackyPhotoViewActivity.class, params);
                        }
                    });
                    holder.ll_images.addView(iv);
                }
            } else {
                // Same as the branch above but capped at three views, while the listener still
                // passes every image. With five images the viewer can page to the fourth and fifth
                // even though they have no thumbnails.
                for (int i = 0; i < 3; i++) {
                    ImageView iv = new ImageView(mContext);
                    int wid = 105;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, wid);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.rightMargin = 3;
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.getInstance().displayImage("http://www.app-host.example/imageUpload/thumb" + list_images.get(i), iv);

                    // 监听事件
                    iv.setId(holder.ll_images.getChildCount());
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("page", arg0.getId());
                            params.put("list", list_images);
                            ((BaseActivity) mContext).JumpToActivity(HackyPhotoViewActivity.class, params);
                        }
                    });
                    holder.ll_images.addView(iv);
                }

            }

        } else {
            // Without images, both the inner layout and its scroll container are hidden so the row
            // takes no space for them.
            holder.ll_images.setVisibility(View.GONE);
            holder.hzsv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's views; these are looked up only when the row is first inflated.
     */
    class ViewHolder {
        TextView tv_time;
        TextView tv_talk_left;
        TextView tv_talk_right;
        ImageView im_talk_left;
        ImageView im_talk_right;
        TextView tv_content;
        LinearLayout ll_images;
        HorizontalScrollView hzsv;

    }


}
