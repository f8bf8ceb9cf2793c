/*
 * Shows a fixed set of nine drawables in a grid. The count and the images come only from the pics
 * array, not from the list passed to the constructor.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zenmelia.yimei.ApplicationEx;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.util.UnitUtil;

import java.util.List;

public class HomeGridAdapter extends BaseListAdapter<Integer> {

    public HomeGridAdapter(Context context, List<Integer> list) {
        super(context, list);

    }

    private Integer[] pics = {
            R.drawable.im_home1,
            R.drawable.im_home2,
            R.drawable.im_home3,
            R.drawable.im_home4,
            R.drawable.im_home5,
            R.drawable.im_home6,
            R.drawable.im_home7,
            R.drawable.im_home8,
            R.drawable.im_home9
    };

    @Override
    public int getCount() {
        // Always returns nine, the size of pics, whatever list was supplied. getView indexes pics
        // by position, so this count and the array must stay in step.
        return pics.length;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);

            // 设置布局图片 视图的大小
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    (ApplicationEx.getInstance().getmWidth() - UnitUtil.dip2px(mContext, 3) * 15) / 3));

        } else {
            imageView = (ImageView) convertView;
        }
        // 为视图设置图片资源
        imageView.setImageResource(pics[position]);

        return imageView;
    }
}
