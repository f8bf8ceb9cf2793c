/*
 * Base for list adapters that keep items in mList and leave getView to subclasses. The count, the
 * item lookup and the position-based ids all read mList directly, and a null list gives zero rows.
 * The three-argument constructor also builds image options that show one resource while loading,
 * for an empty address and on failure, cached in memory. With the two-argument constructor,
 * options stays null.
 */
package com.zenmelia.yimei.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A list adapter over mList; subclasses write getView. options (with defaultImageRes as the
 * loading, empty and failure image) is only set by the three-argument constructor.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mList;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * The shared Universal Image Loader instance, which must be initialized before subclasses
     * display images through it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;

    public BaseListAdapter(Context context, List<T> list) {
        mContext = context;
        // The list is held as given, so later changes to it need notifyDataSetChanged to show.
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public BaseListAdapter(Context context, List<T> list, int defaultImageRes) {
        this(context, list);
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImageRes)
                .showImageForEmptyUri(defaultImageRes).showImageOnFail(defaultImageRes).cacheInMemory(true).build();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // Only positions below getCount are valid, so this is never called when mList is null.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever items are inserted or removed.
        return position;
    }
}
