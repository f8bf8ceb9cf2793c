/*
 * Shows a full-screen pager of images. initViews reads the start index and the path list from the
 * intent, the adapter builds one ImageView per page and loads each path from the server's
 * large-image folder, and the page listener keeps the "n/total" label in step with the pager.
 */
package com.zenmelia.yimei.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelia.yimei.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 大图浏览：全屏翻页查看一组图片。Expects a Map under "data" with "page" (the index to start at)
 * and "list" (the image paths, shown from /imageUpload/large).
 */
public class HackyPhotoViewActivity extends BaseActivity {

    private ViewPager pager_photoview;
    private View im_back;
    private TextView tv_page;
    private ArrayList<String> list;

    public HackyPhotoViewActivity() {
        super(R.layout.activity_hacky_photoview);
    }

    @Override
    public void findView() {
        pager_photoview = (ViewPager) findViewById(R.id.pager_photoview);
        im_back = findViewById(R.id.im_back);
        tv_page = (TextView) findViewById(R.id.tv_page);
    }

    @Override
    public void initViews() {
        // These casts are unchecked. The sender must put an Integer under "page" and an
        // ArrayList<String> under "list". A missing "page" fails when the null value is unboxed.
        Map<String, Object> data = (Map<String, Object>) getIntent().getSerializableExtra("data");
        int page = (Integer) data.get("page");
        // Must be assigned before the adapter is set, because getCount and showPage read it.
        list = (ArrayList<String>) data.get("list");
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMyActivity();
            }
        });
        pager_photoview.setAdapter(new PhotoAdapter());
        pager_photoview.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The listener may not fire for the starting page, for example when page is 0 and the
        // pager is already there, so the label is also set directly.
        pager_photoview.setCurrentItem(page);
        showPage(page);
    }

    private void showPage(int position) {
        // Positions start at zero: position 0 of a five-image list shows "1/5".
        tv_page.setText((position + 1) + "/" + list.size());
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(HackyPhotoViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The path is appended directly after the folder, so it must begin with a separator.
            // Without one, "a.jpg" would become ".../largea.jpg".
            imageLoader.displayImage("http://www.app-server.example/imageUpload/large" + list.get(position), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes pages the pager no longer keeps, so only the pages near the current one stay
            // attached.
            container.removeView((View) object);
        }
    }
}
