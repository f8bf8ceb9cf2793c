/*
 * Supplies banner pages to a ViewPager, one ImageView per BannerInfo. Each large image loads
 * through the shared ImageLoader with options that show the default banner while loading, on an
 * empty URI and on failure. Created pages are kept in a map keyed by position. instantiateItem
 * adds a view to the container and to the map together, and destroyItem removes it from both, so
 * the two stay in step. Each page uses the view itself as its key object.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;
import com.zenmelia.yimei.activity.favor.FavorActivity;
import com.zenmelia.yimei.model.BannerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页横幅的适配器
 */
@SuppressLint("UseSparseArrays") public class HomePageAdapter extends PagerAdapter {

    private ArrayList<BannerInfo> mList;

    /**
     * Holds live pages by position. An entry exists only between instantiateItem and destroyItem
     * for that position.
     */
    private Map<Integer, ImageView> map;

    private Context mContext;

    private DisplayImageOptions options;

    public HomePageAdapter(Context context, ArrayList<BannerInfo> list) {
        mList = list;
        mContext = context;
        map = new HashMap<Integer, ImageView>();
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_home_banner)
                .showImageForEmptyUri(R.drawable.default_home_banner)
                .showImageOnFail(R.drawable.default_home_banner)
                .cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override public int getCount() {

        // A null list counts as zero pages instead of throwing.
        return mList == null ? 0 : mList.size();

    }

    @Override public boolean isViewFromObject(View arg0, Object arg1) {

        // Identity works because instantiateItem returns the ImageView itself as the page object.
        return arg0 == arg1;

    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        Object page;
        // A cached page is returned without being added again, because it is still attached to the
        // container until destroyItem runs.
        if (map.get(position) != null) {
            page = map.get(position);
        } else {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY); // 拉伸放大，使图片完全填充ImageView 并拉伸适应
            ImageLoader.getInstance().
                    displayImage("http://www.media-host.example/imageUpload/large" + mList.get(position).getImage(),
                            imageView, options);

            // 点击时候跳转
            imageView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) mContext).JumpToActivity(FavorActivity.class);
                }
            });
            container.addView(imageView);
            page = imageView;
            map.put(position, imageView);
        }
        return page;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(map.get(position));
        map.remove(position);
    }
}
